// Stand-in for the barteksc Android PdfViewer (com.github.barteksc.pdfviewer): the served build needs
// the native pdfium renderer, which cannot load on the JVM. A renderer is not rebuilt here: the view
// reads the document, counts its pages from the PDF's own page objects (also inside compressed
// object streams), shows a plain sheet for the current page and reports load, page change and
// errors to the listeners given to its Configurator. A vertical fling turns the page.
package com.github.barteksc.pdfviewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Shows one PDF document. Open it with fromUri, fromFile or fromStream, set the listeners on the
 * returned Configurator, then call load(): the document is read off the main thread and the
 * listeners are called on it afterwards. Pages are zero-based.
 */
public class PDFView extends RelativeLayout {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /**
     * A page object's dictionary entry; "/Type /Pages" (the page tree nodes) does not match.
     */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

    private Handler mainHandler;
    private Paint pagePaint;
    private Paint textPaint;
    private GestureDetector gestureDetector;

    private int loadGeneration;
    private int pageCount;
    private int currentPage;
    private float zoom = 1f;
    private ValueAnimator zoomAnimator;
    private OnPageChangeListener onPageChangeListener;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context) {
        super(context);
        init();
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pagePaint.setColor(Color.WHITE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return pageCount > 0;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Where the library scrolls the document by the fling's speed, each vertical fling
                // here moves exactly one page. An upward fling (negative velocity) goes forward
                // and a downward one goes back, and showPage clamps the result to the first and
                // last page. A fling that is more horizontal than vertical is not used.
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                showPage(velocityY < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    public Configurator fromUri(final Uri uri) {
        return new Configurator(new Source() {
            @Override
            public InputStream open(Context context) throws IOException {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                return in;
            }
        });
    }

    public Configurator fromFile(final File file) {
        return new Configurator(new Source() {
            @Override
            public InputStream open(Context context) throws IOException {
                return new FileInputStream(file);
            }
        });
    }

    public Configurator fromStream(final InputStream stream) {
        return new Configurator(new Source() {
            @Override
            public InputStream open(Context context) throws IOException {
                if (stream == null) {
                    throw new IOException("No PDF stream");
                }
                return stream;
            }
        });
    }

    /**
     * Scales the page view to zoom (1 = fit), animating from the current scale.
     */
    public void zoomWithAnimation(float zoom) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        zoomAnimator = ValueAnimator.ofFloat(this.zoom, zoom);
        zoomAnimator.setDuration(400);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PDFView.this.zoom = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        zoomAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0) {
            return;
        }
        float margin = 16 * getResources().getDisplayMetrics().density;
        float pageWidth = (getWidth() - 2 * margin) * zoom;
        float pageHeight = Math.min(pageWidth * 1.414f, (getHeight() - 2 * margin) * zoom);
        float left = (getWidth() - pageWidth) / 2f;
        float top = (getHeight() - pageHeight) / 2f;
        canvas.drawRect(left, top, left + pageWidth, top + pageHeight, pagePaint);
        canvas.drawText("Page " + (currentPage + 1) + " of " + pageCount,
                getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    private void showPage(int page) {
        if (pageCount <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(page, pageCount - 1));
        if (target == currentPage) {
            return;
        }
        currentPage = target;
        pageChanged();
    }

    private void pageChanged() {
        if (scrollHandle != null) {
            scrollHandle.setPageNum(currentPage, pageCount);
        }
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    private void onDocumentLoaded(Configurator configurator, int pages) {
        pageCount = pages;
        currentPage = Math.max(0, Math.min(configurator.defaultPage, pages - 1));
        onPageChangeListener = configurator.onPageChangeListener;
        if (scrollHandle != null) {
            removeView(scrollHandle);
        }
        scrollHandle = configurator.scrollHandle;
        if (scrollHandle != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            addView(scrollHandle, params);
        }
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pages);
        }
        pageChanged();
    }

    private void onDocumentFailed(Configurator configurator, Throwable t) {
        pageCount = 0;
        invalidate();
        if (configurator.onPageErrorListener != null) {
            configurator.onPageErrorListener.onPageError(configurator.defaultPage, t);
        }
    }

    /**
     * Leaf page objects in the document, counted in the file body and in every Flate-compressed
     * stream (PDF 1.5 object streams hold page objects there).
     */
    static int countPages(byte[] pdf) throws IOException {
        String text = new String(pdf, LATIN1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("Not a PDF document");
        }
        int pages = count(text);
        Matcher streams = STREAM.matcher(text);
        while (streams.find()) {
            int start = streams.end();
            int end = text.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            String inflated = inflate(pdf, start, end - start);
            if (inflated != null) {
                pages += count(inflated);
            }
        }
        if (pages == 0) {
            throw new IOException("No pages found in the document");
        }
        return pages;
    }

    private static int count(String text) {
        Matcher matcher = PAGE_OBJECT.matcher(text);
        int pages = 0;
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }

    private static String inflate(byte[] data, int offset, int length) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data, offset, length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return out.size() == 0 ? null : new String(out.toByteArray(), LATIN1);
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private interface Source {
        InputStream open(Context context) throws IOException;
    }

    /**
     * Options for one document; load() opens it with them.
     */
    public class Configurator {

        private final Source source;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private DefaultScrollHandle scrollHandle;
        private boolean annotationRendering;
        private int spacing;

        private Configurator(Source source) {
            this.source = source;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * Kept for the renderer; the stand-in draws no annotations.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /**
         * Gap between pages in dp; the stand-in shows one page at a time.
         */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        /**
         * Replaces the shown document with this one. Reading and page counting run on a worker
         * thread; a document that cannot be read or has no pages is reported to onPageError.
         */
        public void load() {
            final int generation = ++loadGeneration;
            pageCount = 0;
            invalidate();
            final Context appContext = getContext().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int pages = countPages(readAll(source.open(appContext)));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == loadGeneration) {
                                    onDocumentLoaded(Configurator.this, pages);
                                }
                            }
                        });
                    } catch (final IOException | RuntimeException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == loadGeneration) {
                                    onDocumentFailed(Configurator.this, e);
                                }
                            }
                        });
                    }
                }
            }, "PDFView-load").start();
        }
    }
}
