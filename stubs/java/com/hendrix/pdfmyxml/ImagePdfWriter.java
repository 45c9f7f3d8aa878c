/*
 * Stand-in written for this project for the pdfmyxml library (com.hendrix.pdfmyxml), which no
 * package registry serves. The fallback PdfDocument uses where android.graphics.pdf.PdfDocument
 * cannot work (its native part is missing, as under Robolectric): each page view is drawn into a
 * bitmap, and the bitmaps are written as a plain PDF 1.4 file with one full-page image (RGB,
 * Flate-compressed) per page.
 */
package com.hendrix.pdfmyxml;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

final class ImagePdfWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<Integer> offsets = new ArrayList<>();
    private final List<Page> pages = new ArrayList<>();
    private final int pageWidth;
    private final int pageHeight;

    /** Pages of pageWidth x pageHeight points. */
    ImagePdfWriter(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    /** Adds a page showing the view (already laid out at width x height) centred and scaled to fit. */
    void addPage(View view, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(image)) {
            byte[] row = new byte[width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = pixels[y * width + x];
                    row[3 * x] = (byte) (pixel >> 16);
                    row[3 * x + 1] = (byte) (pixel >> 8);
                    row[3 * x + 2] = (byte) pixel;
                }
                deflater.write(row);
            }
        }
        float scale = Math.min(pageWidth / (float) width, pageHeight / (float) height);
        float drawnWidth = width * scale;
        float drawnHeight = height * scale;
        String content = String.format(java.util.Locale.US, "q %.3f 0 0 %.3f %.3f %.3f cm /Im0 Do Q\n",
                drawnWidth, drawnHeight, (pageWidth - drawnWidth) / 2, (pageHeight - drawnHeight) / 2);
        pages.add(new Page(width, height, image.toByteArray(), content.getBytes(StandardCharsets.US_ASCII)));
    }

    /** Writes the document. Objects: 1 catalog, 2 page tree, then page, image, content per page. */
    void writeTo(File file) throws IOException {
        text("%PDF-1.4\n");
        object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            int page = 3 + 3 * i;
            object(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight + "]"
                    + " /Resources << /XObject << /Im0 " + (page + 1) + " 0 R >> >> /Contents " + (page + 2) + " 0 R >>");
            stream(page + 1, "/Type /XObject /Subtype /Image /Width " + p.width + " /Height " + p.height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", p.image);
            stream(page + 2, "", p.content);
        }
        int xref = out.size();
        text("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            text(String.format(java.util.Locale.US, "%010d 00000 n \n", offset));
        }
        text("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        try (OutputStream stream = new FileOutputStream(file)) {
            out.writeTo(stream);
        }
    }

    private void object(int number, String body) {
        offsets.add(out.size());
        text(number + " 0 obj\n" + body + "\nendobj\n");
    }

    private void stream(int number, String dictionary, byte[] data) {
        offsets.add(out.size());
        text(number + " 0 obj\n<< " + dictionary + " /Length " + data.length + " >>\nstream\n");
        out.write(data, 0, data.length);
        text("\nendstream\nendobj\n");
    }

    private static final class Page {
        final int width;
        final int height;
        final byte[] image;
        final byte[] content;

        Page(int width, int height, byte[] image, byte[] content) {
            this.width = width;
            this.height = height;
            this.image = image;
            this.content = content;
        }
    }

    private void text(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
