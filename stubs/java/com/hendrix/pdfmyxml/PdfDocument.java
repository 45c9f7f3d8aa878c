/*
 * Stand-in written for this project for the pdfmyxml library (com.hendrix.pdfmyxml), which no
 * package registry serves. It renders each added page (an AbstractViewRenderer) at the render
 * size, draws it scaled onto an A4 page of a real PDF made with android.graphics.pdf.PdfDocument,
 * writes <saveDirectory>/<fileName>.pdf and reports the file to the Callback on the main thread.
 * Where android.graphics.pdf.PdfDocument has no native part (Robolectric) the pages are drawn
 * into bitmaps and written as images by ImagePdfWriter instead.
 * The work is done synchronously inside createPdf; the progress title and message are only kept.
 * Only the members this project calls are given.
 */
package com.hendrix.pdfmyxml;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {

    /** Page orientation on A4 paper. */
    public enum A4_MODE { PORTRAIT, LANDSCAPE }

    /** Told when the file is written, or why it could not be. */
    public interface Callback {
        void onComplete(File file);

        void onError(Exception e);
    }

    // A4 in PostScript points.
    private static final int A4_SHORT = 595;
    private static final int A4_LONG = 842;

    // Whether android.graphics.pdf.PdfDocument works here; found out on first use.
    private static Boolean vectorPdfAvailable;

    private final Context context;
    private final List<AbstractViewRenderer> pages = new ArrayList<>();
    private int renderWidth = A4_SHORT;
    private int renderHeight = A4_LONG;
    private A4_MODE orientation = A4_MODE.PORTRAIT;
    private int progressTitle;
    private int progressMessage;
    private String fileName = "document";
    private File saveDirectory;
    private boolean inflateOnMainThread;
    private Callback listener;

    public PdfDocument(Context context) {
        this.context = context;
    }

    public PdfDocument addPage(AbstractViewRenderer page) {
        pages.add(page);
        return this;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public PdfDocument setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
        return this;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    public PdfDocument setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
        return this;
    }

    public A4_MODE getOrientation() {
        return orientation;
    }

    public PdfDocument setOrientation(A4_MODE orientation) {
        this.orientation = orientation;
        return this;
    }

    public int getProgressTitle() {
        return progressTitle;
    }

    public PdfDocument setProgressTitle(int progressTitle) {
        this.progressTitle = progressTitle;
        return this;
    }

    public int getProgressMessage() {
        return progressMessage;
    }

    public PdfDocument setProgressMessage(int progressMessage) {
        this.progressMessage = progressMessage;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public PdfDocument setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public File getSaveDirectory() {
        return saveDirectory;
    }

    public PdfDocument setSaveDirectory(File saveDirectory) {
        this.saveDirectory = saveDirectory;
        return this;
    }

    /** Kept for the callers; pages are always inflated on the thread that calls createPdf. */
    public boolean getInflateOnMainThread() {
        return inflateOnMainThread;
    }

    public PdfDocument setInflateOnMainThread(boolean inflateOnMainThread) {
        this.inflateOnMainThread = inflateOnMainThread;
        return this;
    }

    public PdfDocument setListener(Callback listener) {
        this.listener = listener;
        return this;
    }

    /** Writes the PDF now and then reports to the listener; ctx is not needed (no progress dialog). */
    public void createPdf(Context ctx) {
        try {
            File file = write();
            deliver(file, null);
        } catch (Exception e) {
            deliver(null, e);
        }
    }

    private File write() throws Exception {
        boolean landscape = orientation == A4_MODE.LANDSCAPE;
        int pageWidth = landscape ? A4_LONG : A4_SHORT;
        int pageHeight = landscape ? A4_SHORT : A4_LONG;

        File dir = saveDirectory != null ? saveDirectory : context.getFilesDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        File file = new File(dir, fileName + ".pdf");
        if (vectorPdfAvailable()) {
            writeVector(file, pageWidth, pageHeight);
        } else {
            ImagePdfWriter writer = new ImagePdfWriter(pageWidth, pageHeight);
            for (AbstractViewRenderer renderer : pages) {
                writer.addPage(renderer.render(renderWidth, renderHeight), renderWidth, renderHeight);
            }
            writer.writeTo(file);
        }
        return file;
    }

    /** Draws each page view, scaled to fit and centred, onto an A4 page of an Android PdfDocument. */
    private void writeVector(File file, int pageWidth, int pageHeight) throws IOException {
        float scale = Math.min(pageWidth / (float) renderWidth, pageHeight / (float) renderHeight);
        android.graphics.pdf.PdfDocument document = new android.graphics.pdf.PdfDocument();
        try {
            int number = 1;
            for (AbstractViewRenderer renderer : pages) {
                View view = renderer.render(renderWidth, renderHeight);
                android.graphics.pdf.PdfDocument.PageInfo info =
                        new android.graphics.pdf.PdfDocument.PageInfo.Builder(pageWidth, pageHeight, number++).create();
                android.graphics.pdf.PdfDocument.Page page = document.startPage(info);
                Canvas canvas = page.getCanvas();
                canvas.translate((pageWidth - renderWidth * scale) / 2f, (pageHeight - renderHeight * scale) / 2f);
                canvas.scale(scale, scale);
                view.draw(canvas);
                document.finishPage(page);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } finally {
            document.close();
        }
    }

    /** False where the Android PDF writer has no native part (Robolectric): it then refuses any page. */
    private static synchronized boolean vectorPdfAvailable() {
        if (vectorPdfAvailable == null) {
            android.graphics.pdf.PdfDocument probe = new android.graphics.pdf.PdfDocument();
            try {
                probe.finishPage(probe.startPage(new android.graphics.pdf.PdfDocument.PageInfo.Builder(1, 1, 1).create()));
                vectorPdfAvailable = true;
            } catch (IllegalStateException | UnsatisfiedLinkError e) {
                vectorPdfAvailable = false;
            } finally {
                probe.close();
            }
        }
        return vectorPdfAvailable;
    }

    private void deliver(final File file, final Exception error) {
        if (listener == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onComplete(file);
                } else {
                    listener.onError(error);
                }
            }
        };
        // On the main thread the listener runs before createPdf returns, while in the pdfmyxml
        // library the callback comes after background work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
        }
    }

    /** Builder form used by the callers: pages, size and orientation, then create(). */
    public static class Builder {
        private final Context context;
        private final List<AbstractViewRenderer> pages = new ArrayList<>();
        private A4_MODE orientation = A4_MODE.PORTRAIT;
        private int renderWidth = A4_SHORT;
        private int renderHeight = A4_LONG;
        private File saveDirectory;
        private String filename = "document";
        private Callback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPage(AbstractViewRenderer page) {
            pages.add(page);
            return this;
        }

        public Builder orientation(A4_MODE orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder renderWidth(int renderWidth) {
            this.renderWidth = renderWidth;
            return this;
        }

        public Builder renderHeight(int renderHeight) {
            this.renderHeight = renderHeight;
            return this;
        }

        public Builder saveDirectory(File saveDirectory) {
            this.saveDirectory = saveDirectory;
            return this;
        }

        public Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder listener(Callback listener) {
            this.listener = listener;
            return this;
        }

        /** A document with every page added so far and the current settings. */
        public PdfDocument create() {
            PdfDocument document = new PdfDocument(context);
            for (AbstractViewRenderer page : pages) {
                document.addPage(page);
            }
            return document.setOrientation(orientation)
                    .setRenderWidth(renderWidth)
                    .setRenderHeight(renderHeight)
                    .setSaveDirectory(saveDirectory)
                    .setFileName(filename)
                    .setListener(listener);
        }
    }
}
