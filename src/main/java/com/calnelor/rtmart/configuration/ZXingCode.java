/*
 * Renders text as a QR code image. A caller takes the shared instance, builds the hint map with
 * getEncodeHintType and passes it to getQRCODEBufferedImage. That method encodes the content into
 * a bit matrix and draws it as a BufferedImage of the requested size.
 */
package com.calnelor.rtmart.configuration;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ZXingCode {

    private static final ZXingCode INSTANCE = new ZXingCode();

    public static ZXingCode getInstance() {
        return INSTANCE;
    }

    public BufferedImage getQRCODEBufferedImage(String content, BarcodeFormat barcodeFormat, int width, int height,
                                                Map<EncodeHintType, ?> hints) throws WriterException {
        // Encoding failures reach the caller as WriterException; nothing is caught here.
        return MatrixToImageWriter.toBufferedImage(new MultiFormatWriter().encode(content, barcodeFormat, width, height, hints));
    }

    /**
     * 编码参数：UTF-8，纠错等级 H，边距 1
     */
    public Map<EncodeHintType, Object> getEncodeHintType() {
        // A new map on every call, so a caller may change its copy without affecting others.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        return hints;
    }
}
