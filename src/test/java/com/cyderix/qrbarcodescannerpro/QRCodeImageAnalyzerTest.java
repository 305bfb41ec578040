/*
 * Feeds QRCodeImageAnalyzer hand-built frames from QrImages and records what reaches its listener.
 * Decoded texts go to found, failed decodes to misses and frame closes to closed. The analyzer
 * throttles on the static prevTime, so a test resets it to 0 wherever a frame must be read. Every
 * frame, read or not, is expected to be closed.
 */
package com.cyderix.qrbarcodescannerpro;

import android.graphics.ImageFormat;

import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QRCodeImageAnalyzerTest {
    /**
     * JUnit makes a new instance for each test, so these lists and counters start empty in each
     * one.
     */
    private final List<String> found = new ArrayList<>();
    private final AtomicInteger misses = new AtomicInteger();
    private final AtomicInteger closed = new AtomicInteger();
    private final QRCodeFoundListener listener = new QRCodeFoundListener() {
        @Override
        public void onQRCodeFound(Result result) {
            found.add(result.getText());
        }

        @Override
        public void qrCodeNotFound() {
            misses.incrementAndGet();
        }
    };

    @Before
    public void setUp() {
        // prevTime is static and outlives each analyzer, so it is cleared before each test.
        QRCodeImageAnalyzer.prevTime = 0;
    }

    @Test
    public void everyRotationDecodesTheFrameAndClosesIt() throws Exception {
        byte[] luma = QrImages.lumaPlane("rotated", 320, 240);
        // Rotations 0, 3 and 1 must all yield the same text from one upright plane.
        for (int rotation : new int[]{0, 3, 1}) {
            // Reset on each pass; otherwise the second and third frames would fall within the
            // throttle window of the first and be closed unread.
            QRCodeImageAnalyzer.prevTime = 0;
            // Each frame gets its own copy of the plane, so one pass cannot change the bytes the
            // next one reads.
            new QRCodeImageAnalyzer(listener, rotation).analyze(QrImages.frame(ImageFormat.YUV_420_888, luma.clone(), 320, 240, closed));
        }
        assertEquals(3, found.size());
        assertTrue(found.stream().allMatch("rotated"::equals));
        assertEquals(3, closed.get());
    }

    @Test
    public void frameWithinHalfASecondOfTheLastIsClosedUnread() throws Exception {
        QRCodeImageAnalyzer analyzer = new QRCodeImageAnalyzer(listener, 0);
        // The first frame holds no code and counts one miss; the second arrives with prevTime left
        // as the first set it, so it must be closed without decoding and "too soon" never shows
        // up.
        analyzer.analyze(QrImages.frame(ImageFormat.YUV_420_888, QrImages.lumaPlane(null, 320, 240), 320, 240, closed));
        analyzer.analyze(QrImages.frame(ImageFormat.YUV_420_888, QrImages.lumaPlane("too soon", 320, 240), 320, 240, closed));
        assertEquals(1, misses.get());
        assertEquals(0, found.size());
        assertEquals(2, closed.get());
    }

    @Test
    public void frameOfAnotherFormatIsClosedWithoutACallToTheListener() throws Exception {
        // A JPEG frame is closed without decoding and without either listener callback.
        new QRCodeImageAnalyzer(listener, 0).analyze(QrImages.frame(ImageFormat.JPEG, QrImages.lumaPlane("jpeg", 320, 240), 320, 240, closed));
        assertEquals(0, misses.get());
        assertEquals(0, found.size());
        assertEquals(1, closed.get());
    }
}
