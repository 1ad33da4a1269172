/*
 * Unchecked exception that carries a message together with its cause.
 */
package com.calnelor.rtmart.exception;

/**
 * 自定义运行时异常
 */
public class RRException extends RuntimeException {

    public RRException(String msg, Throwable e) {
        super(msg, e);
    }
}
