/*
 * Receives each decoded barcode, or notice that a frame held none.
 */
package com.cyderix.qrbarcodescannerpro;

import com.google.zxing.Result;

public interface QRCodeFoundListener {
    void onQRCodeFound(Result _qrCode);
    void qrCodeNotFound();
}
