/*
 * Stand-in written for this project for the AndroidPdfViewer library
 * (com.github.barteksc.pdfviewer), which no package registry serves. A vertical ScrollView that,
 * on fromFile(file).load(), renders every page of the PDF with android.graphics.pdf.PdfRenderer
 * into bitmaps and shows them stacked, one ImageView per page, at the view's width (the screen
 * width before the view is laid out). Where PdfRenderer has no native part (the JVM that
 * Robolectric runs on), Apache PDFBox renders the pages instead. A file that cannot be read is
 * shown as a line of text. Only the members this project calls are given.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

public class PDFView extends ScrollView {
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** What to show; load() shows it. */
    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            // All pages are rendered at once, on the calling thread, before load() returns. The
            // library instead decodes the document in the background and renders pages as they
            // scroll into view.
            show(file);
        }
    }

    private void show(File file) {
        pages.removeAllViews();
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try {
            showWithPdfRenderer(file, width);
        } catch (Exception | LinkageError e) {
            // PdfRenderer has no native part where it cannot run (Robolectric): PDFBox reads it.
            showWithPdfBox(file, width);
        }
    }

    private void addPage(Bitmap bitmap) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        pages.addView(image, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void showError(File file, Throwable e) {
        pages.removeAllViews();
        TextView message = new TextView(getContext());
        message.setText("Cannot show " + file + ": " + e.getMessage());
        pages.addView(message);
    }

    private void showWithPdfBox(File file, int width) {
        System.setProperty("java.awt.headless", "true");
        try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.pdmodel.PDDocument.load(file)) {
            org.apache.pdfbox.rendering.PDFRenderer renderer = new org.apache.pdfbox.rendering.PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                float scale = width / Math.max(1f, document.getPage(i).getMediaBox().getWidth());
                java.awt.image.BufferedImage image = renderer.renderImage(i, scale);
                int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                addPage(Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
            }
        } catch (Exception | LinkageError e) {
            showError(file, e);
        }
    }

    private void showWithPdfRenderer(File file, int width) throws java.io.IOException {
        pages.removeAllViews();
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, Math.round(width * page.getHeight() / (float) Math.max(1, page.getWidth())));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    addPage(bitmap);
                }
            }
        }
    }
}
