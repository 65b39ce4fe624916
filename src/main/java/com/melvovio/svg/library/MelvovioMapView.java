/*
 * Shows an SVG map inside a WebView and draws native markers on top of it. loadMap runs a
 * bounds-fitting task in the background. When the SVG text arrives through onMapLoadedFromFile, an
 * overlay group is inserted before the closing svg tag and a MapLoadTask is run in the background
 * with a main-looper Handler. Touches go first to a scale detector and a gesture detector, and
 * fall through to the WebView only when no gesture is reported. Map commands are sent to the page
 * as JavaScript strings, and pans and zooms are posted as tasks or run as ObjectAnimators. From,
 * to and interchange markers are measured when added, drawn in onDraw at the current scale, and
 * given a touch area in their bounds.
 */
package com.melvovio.svg.library;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.debug.MapWebViewClient;

import app.citymap.MapViewHolder;
import app.citymap.PinchZoomListener;
import app.citymap.EmptyScrollListener;
import app.citymap.MarkerInfo;
import app.citymap.BackgroundExecutor;
import app.citymap.SvgLog;
import app.citymap.MapJsBridge;
import app.citymap.MapLoadedListener;
import app.citymap.JsResultCallback;
import app.citymap.PanMapTask;
import app.citymap.PanAlongPathTask;
import app.citymap.MoveToPointTask;
import app.citymap.MapGestureListener;
import app.citymap.InteractionListener;
import app.citymap.MapLoadListener;
import app.citymap.ActionListener;

import config.AppConfig;

import device.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tasks.MapLoadTask;

import tasks.BoundsFitTask;

/**
 Map SVG Webview

 usage:

 <com.melvovio.svg.library.MelvovioMapView
 android:id="@+id/mapview"
 android:layout_width="match_parent"
 android:layout_height="match_parent"
 />

 * Further, the following methods

 * clearInterchangeMarkers
 * addInterchangeMarker
 * addFromMarker
 * addToMarker

 * centreMap()

 */
public class MelvovioMapView extends WebView implements MapLoadedListener {


    /**
     * Map size in SVG units before scaling. Nothing in this class assigns them, so they stay 0
     * until outside code sets them. They are halved to find the centre and multiplied by the scale
     * in scaleToAnimated to find the scroll limits.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Both detectors are created in initWebView, so they stay null in edit mode; onTouchEvent
     * checks each for null before using it.
     */
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    /**
     * mapLoadListener is stored by loadMap, and the other two listeners are stored by their
     * setters.
     */
    public MapLoadListener mapLoadListener;
    public InteractionListener interactionListener;
    public ActionListener actionListener;
    /**
     * svgContent holds the SVG text after the fader group has been added. When debugCommonJs is
     * non-null, onMapLoadedFromFile builds its MapViewHolder with that script instead of a version
     * string.
     */
    public String svgContent;
    public String debugCommonJs;

    /**
     * Zoom limits are in density-independent units, because scaleToAnimated divides the WebView
     * scale by the display density before comparing. On a density of 3, minScale 1 and maxScale 10
     * allow WebView scales from 3 to 30.
     */
    public final int minScale = 1;
    public int maxScale = 10;
    public final int defaultZoom = 1;

    /**
     * When true, the next touch skips both detectors and goes straight to the WebView, and
     * onTouchEvent clears the flag, so only one event is skipped. The two enable flags below are
     * only stored by their enable methods; showBackground and setDarkmode send their scripts
     * without reading them.
     */
    public boolean skipNextTouch = false;
    public boolean backgroundEnabled = false;
    public boolean darkmodeEnabled = false;
    /**
     * Read from getScale() during field initialisation, which runs while the WebView constructor
     * is still in progress and before initWebView.
     */
    public float baseScale = getScale();

    /**
     * initWebView configures these paints. tealPaint and crimsonPaint are final and set up in
     * place; the paints after them are replaced there by new objects.
     */
    public final Paint tealPaint = new Paint();

    public final Paint crimsonPaint = new Paint();

    public Paint shadowPaint = new Paint();

    public Paint redPaint = new Paint();

    public Paint boldTextPaint = new Paint();

    public Paint textPaint = new Paint();

    public Paint bitmapPaint = new Paint();

    /**
     * There is at most one from marker and one to marker, and each add replaces the last one.
     * Interchange markers build up until clearInterchangeMarkers is called. routeInfo holds route
     * clusters as JSON objects, which are matched by their code or id keys.
     */
    public MarkerInfo fromMarker;
    public MarkerInfo toMarker;
    public JSONArray routeInfo;
    public final ArrayList<MarkerInfo> interchangeMarkers = new ArrayList<>();

    /**
     * Marker geometry in pixels, computed once when the class loads, from the system density. At
     * 480 dpi, dpToPixel(30) gives 30 * 480 / 160 = 90 pixels.
     */
    public final static float markerWidth = dpToPixel(30.0f);
    public final static float markerHeight = dpToPixel(30.0f);
    public final static float labelGap = dpToPixel(4.0f);
    public final static float textOffset = dpToPixel(2.0f);
    public final static float borderWidth = dpToPixel(4.0f);
    public final static float outlineWidth = dpToPixel(1.0f);
    public final static float calloutRadius = dpToPixel(20.0f);

    /**
     * Created with the other field initialisers and installed as the WebView client by
     * initWebView.
     */
    public final MapWebViewClient webViewClient = new MapWebViewClient(this, 3);

    // incremented to cancel running animations
    public int animationGeneration = 0;
    public final int animationDuration = 200;

    /**
     * Each constructor ends in initWebView, so all three set up the view the same way.
     */
    public MelvovioMapView(Context context) {
        super(context);
        initWebView();
    }
    public MelvovioMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }
    public MelvovioMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * Sets up each instance once. In the layout editor it returns at once, leaving the detectors
     * null and the paints unconfigured. Otherwise it turns on JavaScript and pinch zoom without
     * on-screen buttons, hides the scrollbars, exposes a bridge to page scripts under the name
     * MapView, and installs the map client. It then records the WebView package in DeviceInfo and
     * builds the gesture detectors and the paints.
     */
    public final void initWebView() {

        if( isInEditMode () ) {
            return;
        }else {
            WebSettings webSettings = getSettings();

            // set debug mode

            if ( AppConfig.debug ) {
                // Remote debugging of WebView contents is a process-wide switch, so this affects
                // every WebView in the app, not only this one.
                WebView.setWebContentsDebuggingEnabled ( true );
            }

            // JavaScript must be on, because every map command in this class is a script sent
            // through evaluateJavascript.
            webSettings.setJavaScriptEnabled(true);
            // Built-in zoom lets pinches and zoomBy change getScale(), which marker drawing and
            // all the scroll maths depend on. The zoom buttons stay hidden.
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            this.setScrollbarFadingEnabled(true);
            this.setVerticalScrollBarEnabled(false);
            this.setHorizontalScrollBarEnabled(false);
            this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // The bridge gets its reference to this view before it is registered, so page calls to
            // MapView reach this instance.
            MapJsBridge jsBridge = new MapJsBridge();
            jsBridge.mapView = this;
            addJavascriptInterface(jsBridge, "MapView");

            setWebViewClient(webViewClient);
            SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView","UA: " + getSettings().getUserAgentString() );

            DeviceInfo.webViewPackage = getCurrentWebViewPackageInfo();

            // Both listeners receive this view, so gesture callbacks can pan and zoom it directly.
            gestureDetector = new GestureDetector(getContext(), new MapGestureListener(this));
            scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener(this));

            this.setOnScrollChangeListener(new EmptyScrollListener());

            // paint items

            tealPaint.setColor ( Color.parseColor ( "#33d396" ) );
            // setColor also replaces the alpha, so the alpha is set after it. Here both calls
            // leave the paint fully opaque.
            tealPaint.setAlpha(255);
            tealPaint.setAntiAlias(true);

            crimsonPaint.setColor ( Color.parseColor ( "#DE2408" ) );
            crimsonPaint.setAlpha(255);
            crimsonPaint.setAntiAlias(true);

            // shadowPaint

            shadowPaint = new Paint();
            shadowPaint.setAlpha ( 160 );
            shadowPaint.setColor ( Color.LTGRAY );
            // Blur radius and down-right offset are each 2dp in grey, drawn under the outline
            // rectangles that use this paint.
            shadowPaint.setShadowLayer(dpToPixel(2),dpToPixel(2),dpToPixel(2),Color.GRAY);
            shadowPaint.setAntiAlias ( true );

            // redPaint

            redPaint = new Paint();
            redPaint.setAlpha ( 255 );
            redPaint.setColor ( Color.RED );
            redPaint.setAntiAlias ( true );

            // boldTextPaint

            boldTextPaint = new Paint();
            boldTextPaint.setAlpha ( 255 );
            boldTextPaint.setColor ( Color.BLACK );
            boldTextPaint.setAntiAlias ( true );
            boldTextPaint.setTypeface( Typeface.create (Typeface.DEFAULT, Typeface.BOLD) );
            // Station ids are drawn bold at 14dp and names at 13dp. prepareMarkerBounds measures
            // text with these same paints, so changing a size here also changes the callout
            // widths.
            boldTextPaint.setTextSize(dpToPixel(14));

            // textPaint

            textPaint = new Paint();
            textPaint.setAlpha ( 255 );
            textPaint.setColor ( Color.BLACK );
            textPaint.setAntiAlias ( true );
            textPaint.setTypeface( Typeface.create (Typeface.DEFAULT, Typeface.NORMAL) );
            textPaint.setTextSize(dpToPixel(13));

            // bitmapPaint

            bitmapPaint = new Paint();
            bitmapPaint.setAlpha ( 255 );
            // Filtering smooths the icon bitmaps as they are scaled into the 30dp icon rectangle.
            // The white colour fills the callout backgrounds that drawMarker paints with this
            // paint.
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither (true) ;
            bitmapPaint.setColor( Color.WHITE );

        }
    }

    /**
     * Stores the listener, makes sure AppConfig has an instance, then runs a BoundsFitTask off the
     * main thread. This view implements MapLoadedListener, whose onMapLoadedFromFile receives the
     * SVG text.
     */
    public void loadMap ( MapLoadListener mapLoadListener ){
        this.mapLoadListener = mapLoadListener;
        if(AppConfig.instance == null){
            AppConfig.instance = new AppConfig();
        }
        Context context = getContext ();
        new BackgroundExecutor().runInBackground(
                new BoundsFitTask(19, context, this)
        );
    }

    /**
     * Each event goes to the scale detector and then to the gesture detector. An event is consumed
     * only when the gesture detector reports a gesture. Otherwise it reaches the WebView's own
     * handling, so built-in scrolling and pinch zoom still work. That also happens when
     * skipNextTouch was set or a detector throws. The scale detector's return value plays no part
     * in the decision.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event) {
        try {
            if (!skipNextTouch) {
                if (scaleDetector != null) {
                    // The scale detector sees every event, even ones the gesture detector then
                    // consumes, so a pinch is tracked across the whole gesture.
                    scaleDetector.onTouchEvent(event);
                }
                if (gestureDetector != null) {
                    boolean gestured = gestureDetector.onTouchEvent(event);
                    SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView","gestured event = "+gestured );
                    SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView","event action["+event.getAction()+"] "+event.toString ( ) );
                    if (gestured) {
                        return true; // handled onTouch event
                    }
                }
            } else {
                skipNextTouch = false;
            }
        }catch (Exception e){
            // gesture detector errors are ignored
        }
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView","super onTouchEvent" );
        return super.onTouchEvent( event);
    }

    public void setActionListener( ActionListener listener ) {
        actionListener = listener;
    }

    public ActionListener getActionListener(){ return actionListener; };

    /**
     * post queues the task on the view's UI thread after the current work, so callers on other
     * threads can use it too.
     */
    public void panToPoint ( int x, int y ){
        post(new PanMapTask(this, x, y));
    }

    /**
     * Integer halves, so a mapWidth of 1001 pans to x 500. While the map size is unset it pans to
     * 0,0.
     */
    public void panToCentre ( ){
        panToPoint( mapWidth / 2, mapHeight / 2 );
    }

    /**
     * Same queueing as panToPoint, but with float coordinates and a MoveToPointTask.
     */
    public void moveToPoint ( float x, float y ){
        post ( new MoveToPointTask(this, x, y) )  ;
    }

    /**
     * A null list is dropped here, but an empty list is still posted.
     */
    public void panAlongPath ( ArrayList<JSONObject> clusterPoints, float scale) {
        if( clusterPoints == null ){
            return;
        }
        post( new PanAlongPathTask( this, clusterPoints, scale ) );
    }

    /**
     * Raw WebView scale, which already includes the display density.
     */
    public float getMapZoomLevel(){
        return getScale();
    }
    /**
     * Divides out the density: a scale of 6 on density 3 reads as zoom 2, the same unit that
     * minScale and maxScale use.
     */
    public float getMapZoomAtDeviceDensity(){
        return (getScale() / this.getResources ().getDisplayMetrics ().density) ;
    }

    /**
     * Only the page's overlays are cleared. The native markers held in this view's fields are left
     * unchanged.
     */
    public void clearAllOverlays() {
        this.evaluateJavascript("javascript:Melvovio.Map.clear()", null);
    }

    /**
     * Uses a default animation length of 800 ms.
     */
    public void scaleToAnimated( float new_scale, int x, int y) {
        scaleToAnimated( new_scale, x, y, 800 );
    }

    /**
     * Animates to new_scale, a raw WebView scale, and scrolls so that SVG point x,y sits at the
     * view centre, kept within the map edges. Example: density 3, view 1080 by 1920, map 1000 by
     * 1000, new_scale 45. That is above 10 * 3, so it becomes 30. Then x 500 gives 500 * 30 - 540
     * = 14460, which is under the edge limit of 30000 - 1080 = 28920, so it is kept.
     */
    public void scaleToAnimated( float new_scale, int x, int y, int duration) {

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated new scale = "+new_scale
        +", current = "+getScale());

        // The lower bound is checked on this value, which is computed before any clamping. A
        // request of 2 on density 3 gives 0.67 and is raised to 3.
        float scale = new_scale / this.getResources ().getDisplayMetrics ().density;

        if(scale < this.minScale){
            new_scale = ( this.minScale * this.getResources ().getDisplayMetrics ().density );
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated new < min, reset to ["+new_scale+"]");
        }

        if(new_scale / this.getResources ().getDisplayMetrics ().density > this.maxScale){
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated new > max, reset to ["+(this.maxScale * this.getResources ().getDisplayMetrics ().density)+"]");
            new_scale = ( this.maxScale * this.getResources ().getDisplayMetrics ().density );
        }

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated scale current["+getScale()+
                "] new["+new_scale+"] min["+this.minScale+"] max["+this.maxScale+"] calc["+(new_scale / this.getResources ().getDisplayMetrics ().density)+"]");

        // Scroll offset that puts the SVG point at the view centre. getWidth() / 2 is integer
        // division.
        float xScrollTo = (x * new_scale) - (this.getWidth() / 2 );
        float yScrollTo = (y * new_scale) - (this.getHeight() / 2 );

        // Negative offsets are raised to 0 before the far-edge checks below, so when both bounds
        // apply, the far edge decides.
        if( xScrollTo < 0 ){
            xScrollTo = 0;
        }

        if( yScrollTo < 0 ){
            yScrollTo = 0;
        }

        // The far edge is the scaled map size minus the view size, which lines up the view's edge
        // with the map's edge.
        if ( xScrollTo > ((mapWidth * new_scale ) - this.getWidth()) ) {
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated cut x["+xScrollTo+"] to["+((mapWidth * new_scale ) - this.getWidth())+"]");
            xScrollTo = (mapWidth * new_scale ) - this.getWidth();
        }

        if ( yScrollTo > ((mapHeight * new_scale ) - this.getHeight()) ) {
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated cut y["+yScrollTo+"] to["+((mapHeight * new_scale ) - this.getHeight())+"]");
            yScrollTo = (mapHeight * new_scale ) - this.getHeight();
        }

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated scale["+new_scale+"] xScrollTo["+xScrollTo+"] yScrollTo["+yScrollTo+"]"  );

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToAnimated current scale["+getScale()+"] X["+getScrollX()+"] Y["+getScrollY()+"]"  );

        // Properties are animated by name. scrollX and scrollY use the View setters, and
        // scaleOfView uses setScaleOfView, which is found by reflection. The three animators share
        // one duration and start one after another without an AnimatorSet tying them together.
        ObjectAnimator x_anim = ObjectAnimator.ofInt(this, "scrollX", new int[]{this.getScrollX(), (int)xScrollTo});
        ObjectAnimator y_anim = ObjectAnimator.ofInt(this, "scrollY", new int[]{this.getScrollY(), (int)yScrollTo});
        ObjectAnimator scale_anim = ObjectAnimator.ofFloat(this, "scaleOfView", new float[]{getScale(), new_scale});

        x_anim.setDuration ( duration );
        y_anim.setDuration ( duration );
        scale_anim.setDuration ( duration );

        scale_anim.start();
        x_anim.start ();
        y_anim.start ();
    }

    /**
     * Turns an absolute target into the relative factor that zoomBy takes: at scale 2, a target of
     * 3 gives zoomBy(1.5). The animator calls it every frame with the interpolated value, so each
     * call applies only the remaining ratio. It is public and kept so the animator can find it by
     * name.
     */
    @Keep
    public void setScaleOfView(float scale) {
        float defScale = scale/ getScale();
        this.zoomBy(defScale);
    }

    /**
     * The route code is placed inside single quotes in the script, and the result is handed to a
     * JsResultCallback.
     */
    public void showRoute(String routeCode) {

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "showRoute start ["+routeCode+"]" );

        this.evaluateJavascript("javascript:Melvovio.Map.showRoute('" + routeCode + "')", new JsResultCallback( this, 3 ));
    }

    /**
     * Fits a box given in SVG coordinates: the scale is the smaller of the map-to-box ratios, so
     * the whole box fits, and the box centre goes to scaleToAnimated. Example: map 1000 by 800,
     * box 100,100 to 300,500. The ratios are 5 and 2, so the scale is 2 and the centre is 200,300.
     * On density 3 the width check gives 5 / 3 = 1.67, which stays, and scaleToAnimated then
     * raises 2 to 3.
     */
    public final void scaleToBoundingBox(int xStart, int yStart, int xEnd, int yEnd) {

        // Float division means a box with no width gives an infinite width ratio rather than an
        // exception, so the height ratio decides the minimum.
        float widthOfBox = xEnd - xStart;
        float heightOfBox = yEnd - yStart;

        float widthRatio = (mapWidth / widthOfBox);
        float heightRatio = (mapHeight / heightOfBox);

        float neededScale = Math.min(widthRatio,heightRatio);

        // Only the width ratio is checked against minScale here. When it is too small, the scale
        // becomes one density, which is the WebView scale for zoom 1.
        float adjScale = widthRatio / this.getResources().getDisplayMetrics().density;
        if(adjScale < minScale){
            neededScale = this.getResources().getDisplayMetrics().density;
            SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToBoundingBox new < min, reset to ["+neededScale+"]");
        }

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToBoundingBox widthOfBox["+widthOfBox
                +"] heightOfBox["+heightOfBox+"]");

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToBoundingBox mapWidth["+mapWidth
                +"] mapHeight["+mapHeight+"]");

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToBoundingBox needed widthRatio["+widthRatio
                +"] heightRatio["+heightRatio+"]");

        // The midpoint is measured back from the end corner by half the size. The cast truncates
        // toward zero.
        int midX = (int) (xEnd - (widthOfBox / 2));
        int midY = (int) ( yEnd - (heightOfBox / 2));

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToBoundingBox midX["+midX+"] midY["+midY+"]");

        SvgLog.logDebug("com.melvovio.svg.library.MelvovioMapView","scaleToBoundingBox right["+xEnd+"] bottom["+yEnd+"]");

        this.scaleToAnimated( neededScale, midX, midY);
    }

    /**
     * Sends the page command with no result callback.
     */
    public void returnToRoute() {
        this.evaluateJavascript("javascript:Melvovio.Map.returnToRoute()", null);
    }

    /**
     * Unlike panToCentre, this goes through moveToPoint, and the integer halves are widened to
     * floats.
     */
    public void centreMap() {
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "centreMap" );
        this.moveToPoint ( mapWidth/2, mapHeight/2 );
    }

    /**
     * These icon overloads attach the bitmap, then call the one-argument form that measures,
     * stores and redraws the marker.
     */
    public void addFromMarker( MarkerInfo marker, Bitmap icon ){
        marker.icon = icon;
        addFromMarker(marker);
    }

    public void addToMarker( MarkerInfo marker, Bitmap icon ){
        marker.icon = icon;
        addToMarker(marker);
    }

    public void addInterchangeMarker( MarkerInfo marker, Bitmap icon ){
        marker.icon = icon;
        addInterchangeMarker( marker );
    }

    /**
     * Text is measured before the marker is stored, so the next onDraw already has the label
     * bounds. Any earlier from marker is replaced.
     */
    public void addFromMarker( MarkerInfo marker ){
        prepareMarkerBounds(marker);
        fromMarker = marker;
        this.invalidate();
    }

    public void addToMarker( MarkerInfo marker ){
        prepareMarkerBounds(marker);
        toMarker = marker;
        this.invalidate();
    }

    /**
     * There is no duplicate check, so adding the same marker twice draws it twice.
     */
    public void addInterchangeMarker( MarkerInfo marker ){
        prepareMarkerBounds(marker);
        interchangeMarkers.add(marker);
        this.invalidate();
    }

    /**
     * Stores label bounds on the marker, measured with the paints drawMarker draws with. A null
     * marker is ignored. Bounds from an earlier call stay on the marker when the conditions below
     * no longer hold.
     */
    public final void prepareMarkerBounds(MarkerInfo marker) {
        if( marker != null ) {
            // Only markers with status 1 get text measured. idTextBounds is set only when stationId
            // is present, and nameTextBounds only when stationName is present and different from it.
            if (marker.status == 1) {

                Rect idBounds = new Rect();
                if (marker.stationId != null) {
                    // getTextBounds returns the glyph box relative to the baseline, so its top is
                    // negative. drawMarker relies on this to shift the baseline and centre the
                    // text on the marker.
                    boldTextPaint.getTextBounds(marker.stationId, 0, marker.stationId.length(), idBounds);
                    marker.idTextBounds = idBounds;

                    if (marker.stationName != null && !marker.stationName.equals(marker.stationId)) {
                        Rect nameBounds = new Rect();
                        textPaint.getTextBounds(marker.stationName, 0, marker.stationName.length(), nameBounds);
                        marker.nameTextBounds = nameBounds;
                    }
                }
            }
        }
    }

    /**
     * Only interchange markers are removed. The from and to markers stay until they are replaced.
     */
    public void clearInterchangeMarkers() {
        interchangeMarkers.clear();
        this.invalidate();
    }

    /**
     * Draws the native markers after super has drawn the page. The canvas already carries the
     * scroll offset, so marker positions are in content pixels and move with the map.
     */
    @Override
    public final void onDraw( Canvas canvas) {

        super.onDraw( canvas );

        if( isInEditMode( ) ) {
            return;
        }

        // draw interchange markers
        if ( interchangeMarkers.size() > 0 ) {
            for( MarkerInfo interchangeMarker: interchangeMarkers ){
                drawMarker(canvas,interchangeMarker);
            }
        }

        if ( fromMarker != null ) {
            drawMarker(canvas,fromMarker);
        }

        if ( toMarker != null ) {
            drawMarker(canvas,toMarker);
        }
    }

    /**
     * Draws one marker. Markers with status 1 get a white rounded callout over a slightly larger
     * shadowed outline, then the icon on top. The icon rectangle is markerWidth by markerHeight,
     * centred on the marker position times the current scale. Measured markers get bounds covering
     * the callout plus borderWidth for touch hits. Markers with any other status get only the icon
     * and keep whatever bounds they had before.
     */
    public final void drawMarker(Canvas canvas,MarkerInfo marker) {
        // x,y adjusted to device density
        float x = marker.posX * ( getScale( ) );
        float y = marker.posY * ( getScale( ) );

        String name = marker.stationId;
        String trans = marker.stationName;

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "drawMarker name["+name+"] trans["+trans+"]");
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "drawMarker Draw pos["+marker.posX+"]["+marker.posY+"]");
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "drawMarker Draw getScale["+getScale()+"]");

        // Centred square: at x 500 with a 90-pixel marker, the icon spans 455 to 545.
        float left_mark = x - ( markerWidth / 2);
        float right_mark = left_mark + markerWidth;
        float top_mark = y - ( markerHeight / 2);
        float bottom_mark = top_mark + markerHeight;

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "drawMarker Draw left["+left_mark+"] right ["+right_mark+"] top["+top_mark+"] bottom["+bottom_mark+"]");

        // draw the marker

        RectF iconRect = new RectF ( left_mark, top_mark, right_mark, bottom_mark );
        boolean measured = marker.status == 1;
        if( measured ) {
            // With no station id, the callout is just a rounded background the size of the icon,
            // and the bounds grow by borderWidth on every side.
            if( name == null ) { // draw a simple blob with no text
                canvas.drawRoundRect ( (iconRect.left-outlineWidth), (iconRect.top-outlineWidth), (iconRect.right+outlineWidth), (iconRect.bottom+outlineWidth), calloutRadius,calloutRadius, shadowPaint );
                canvas.drawRoundRect ( iconRect.left, iconRect.top, iconRect.right, iconRect.bottom, calloutRadius,calloutRadius, bitmapPaint );
                marker.bounds = new RectF (
                        (iconRect.left-borderWidth), (iconRect.top-borderWidth),
                        (iconRect.right+borderWidth), (iconRect.bottom+borderWidth)
                );
            }else{
                // The two-line callout needs nameTextBounds, which prepareMarkerBounds sets only under
                // these same conditions. A marker drawn here must have gone through
                // prepareMarkerBounds first.
                if( trans != null && !trans.equals(name) && trans.length() != 0) { //  draw the callout with name and translation
                    float w = marker.idTextBounds.width();
                    // Baseline that centres the id text vertically on y, since centerY of the
                    // measured bounds is negative.
                    float y_text = y - marker.idTextBounds.centerY();
                    float trans_w = marker.nameTextBounds.width();

                    // A null alignment, or the exact value "right", puts the callout to the right of
                    // the icon. Any other alignment puts it on the left.
                    if ( marker.alignment != null && !marker.alignment.equals("right") ) {
                        // On the left, both lines start at the same x, chosen from the wider text
                        // so that it ends labelGap before the icon. The narrower line ends
                        // earlier.
                        float x_right = ( x - (iconRect.width( ) / 2) - labelGap - w );
                        float x_trans_right = ( x - (iconRect.width( ) / 2) - labelGap - trans_w );
                        if( x_trans_right < x_right ){
                            x_right = x_trans_right;
                        }
                        // The outline is drawn first, outlineWidth larger on each side, and the
                        // white rectangle over it leaves a thin shadowed edge. The two-line
                        // callout is taller than the icon by borderWidth above and below. 0.8 *
                        // calloutRadius pads the text side so the text clears the rounded corner.
                        canvas.drawRoundRect(
                                (float) (x_right - (calloutRadius*0.8))-outlineWidth,
                                (iconRect.top-borderWidth-outlineWidth),
                                (iconRect.right+outlineWidth),
                                (iconRect.bottom+outlineWidth+borderWidth),
                                calloutRadius+outlineWidth,
                                calloutRadius+outlineWidth,
                                shadowPaint );

                        canvas.drawRoundRect(
                                (float) (x_right - (calloutRadius*0.8)),
                                (iconRect.top-borderWidth),
                                iconRect.right,
                                iconRect.bottom+borderWidth,
                                calloutRadius,
                                calloutRadius,
                                bitmapPaint );

                        // The id baseline sits above the centre and the name baseline below it,
                        // each by textOffset plus half the id height, so the two lines sit on
                        // either side of y.
                        canvas.drawText (
                                marker.stationId,
                                x_right,
                                y_text - (textOffset + (marker.idTextBounds.height ( ) / 2)),
                                boldTextPaint);
                        canvas.drawText (
                                marker.stationName,
                                x_right,
                                y_text + textOffset + (marker.idTextBounds.height ( ) / 2),
                                textPaint);

                        // Touch area covers the whole callout, with borderWidth added only on the
                        // icon side and above and below.
                        marker.bounds = new RectF (
                                (float) (x_right - (calloutRadius*0.8)),
                                (iconRect.top-borderWidth),
                                (iconRect.right + borderWidth),
                                (iconRect.bottom+borderWidth)
                                );
                    } else {
                        // On the right, the text starts labelGap past the icon, and the background
                        // reaches 0.8 * radius past the wider text. At 480 dpi with x 500 and a
                        // 200-pixel name, the text starts at 500 + 45 + 12 = 557 and the edge is
                        // at 557 + 200 + 48 = 805.
                        float x_right = (x + (iconRect.width( ) / 2) + labelGap);
                        float x_right_next = (float) ((x + (iconRect.width( ) / 2) + labelGap + w) + (calloutRadius*0.8)) ;
                        float x_trans_right_next = (float) ((x + (iconRect.width( ) / 2) + labelGap + trans_w) + (calloutRadius*0.8)) ;
                        if( x_trans_right_next > x_right_next ){
                            x_right_next = x_trans_right_next;
                        }
                        canvas.drawRoundRect(
                                (iconRect.left-outlineWidth),
                                (iconRect.top-borderWidth-outlineWidth),
                                (x_right_next)+(outlineWidth),
                                (iconRect.bottom+outlineWidth+borderWidth),
                                calloutRadius+outlineWidth,
                                calloutRadius+outlineWidth,
                                shadowPaint );
                        canvas.drawRoundRect(
                                iconRect.left,
                                (iconRect.top-borderWidth),
                                (x_right_next),
                                iconRect.bottom+borderWidth,
                                calloutRadius,
                                calloutRadius,
                                bitmapPaint );
                        canvas.drawText (
                                marker.stationId,
                                x_right,
                                y_text - (textOffset + (marker.idTextBounds.height ( ) / 2)),
                                boldTextPaint);
                        canvas.drawText (
                                marker.stationName,
                                x_right,
                                y_text + textOffset + (marker.idTextBounds.height ( ) / 2),
                                textPaint);
                        // Touch area runs from the icon's left edge to the callout's right edge,
                        // with borderWidth added around it.
                        marker.bounds = new RectF (
                                (iconRect.left - borderWidth),
                                (iconRect.top-borderWidth),
                                (x_right_next + borderWidth),
                                (iconRect.bottom+borderWidth)
                        );
                    }
                }else {
                    // draw a callout with one name

                    float w = marker.idTextBounds.width();
                    /*
                     * to draw text,just need to provide the text,
                     * start position(x and y),
                     * font size,and its paint object
                     */
                    float y_text = y - marker.idTextBounds.centerY();

                    // One-line callout, same layout as the two-line one but with the id only. The
                    // background stays the height of the icon, while the touch bounds still add
                    // borderWidth above and below.
                    if ( marker.alignment != null && !marker.alignment.equals("right") ) {
                        canvas.drawRoundRect(
                                (float) (( x - (iconRect.width( ) / 2) - labelGap - w ) - (calloutRadius*0.8))-outlineWidth,
                                (iconRect.top-outlineWidth),
                                (iconRect.right+outlineWidth),
                                (iconRect.bottom+outlineWidth),
                                calloutRadius+outlineWidth,
                                calloutRadius+outlineWidth,
                                shadowPaint );
                        canvas.drawRoundRect(
                                (float) (( x - (iconRect.width( ) / 2) - labelGap - w ) - (calloutRadius*0.8)),
                                iconRect.top,
                                iconRect.right,
                                iconRect.bottom,
                                calloutRadius,
                                calloutRadius,
                                bitmapPaint );

                        canvas.drawText (
                                marker.stationId, // use only station id
                                ( x - (iconRect.width( ) / 2) - labelGap - w ),
                                y_text,
                                boldTextPaint
                        );

                        marker.bounds = new RectF (
                                (float) (( x - (iconRect.width( ) / 2) - labelGap - w ) - (calloutRadius*0.8)),
                                (iconRect.top-borderWidth),
                                (iconRect.right + borderWidth),
                                (iconRect.bottom+borderWidth)
                        );

                    } else {
                        // Here x_right is the callout's right edge, not a text position: the
                        // icon's right edge plus labelGap, the id width and 0.8 * calloutRadius.
                        float x_right = (float) ((x + (iconRect.width( ) / 2) + labelGap + w) + (calloutRadius*0.8)) ;

                        canvas.drawRoundRect(
                                (iconRect.left-outlineWidth),
                                (iconRect.top-outlineWidth),
                                x_right + outlineWidth, // extra for balance
                                (iconRect.bottom+outlineWidth),
                                calloutRadius+outlineWidth,
                                calloutRadius+outlineWidth,
                                shadowPaint);
                        canvas.drawRoundRect(
                                iconRect.left,
                                iconRect.top,
                                x_right,
                                iconRect.bottom,
                                calloutRadius,
                                calloutRadius,
                                bitmapPaint );
                        canvas.drawText (
                                marker.stationId, // use only station id
                                (x + (iconRect.width( ) / 2) + labelGap),
                                y_text,
                                boldTextPaint
                        );
                        marker.bounds = new RectF (
                                (iconRect.left - borderWidth),
                                (iconRect.top-borderWidth),
                                (x_right + borderWidth),
                                (iconRect.bottom+borderWidth)
                        );
                    }
                }

            }
        }

        // The icon is drawn last so it sits over the callout. A null source rectangle scales the
        // whole bitmap into iconRect. Every marker reaches this line, whatever its status.
        canvas.drawBitmap ( marker.icon , null, iconRect , bitmapPaint );  // draw marker icon

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "drawMarker touch points [" + marker.bounds+ "]" );

    }

    /**
     * Looks up each requested point's code among the route clusters, ignoring case, and pans along
     * the matches in request order. Each point adds every cluster that matches, so repeats in
     * either list give repeated path entries. Without routeInfo nothing happens. With no matches,
     * an empty path is still posted.
     */
    public void panAlongClusters(ArrayList<JSONObject> clusterPoints, float scale) {

        ArrayList<JSONObject> pathInfo = new ArrayList<> ( );

        if( routeInfo  != null ) {

            // locate the full clusters to form a path

            for ( JSONObject point : clusterPoints ) {
                String clusterId = point.optString ( "code" );
                // gotta cluster path
                for ( int i = 0; i < routeInfo.length ( ); i++ ) {
                    JSONObject routeCluster =  routeInfo.optJSONObject ( i );
                    String routeClusterId = routeCluster.optString ( "code" );
                    if( routeClusterId.equalsIgnoreCase ( clusterId )){
                        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "panAlongClusters matched cluster ["+clusterId+"]" );
                        pathInfo.add ( routeCluster );
                    }
                }
            }

            // pan along path
            this.panAlongPath ( pathInfo, scale );
        }
    }

    /**
     * Walks routeInfo, collecting into selectedRoute every cluster from the one whose id equals
     * fromClusterId through the one whose id equals toClusterId, both included. When the from id
     * comes after the to id, collection runs from the from cluster to the end of the array. A null
     * id on either side skips the walk.
     */
    @Deprecated
    public void panBetweenClustersOnRoute( String fromClusterId, String toClusterId ) {

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "panBetweenClustersOnRoute from["+fromClusterId+"] to["+toClusterId+"]" );

        JSONArray selectedRoute = new JSONArray ( );
        boolean addSelectedCluster = false;

        if( routeInfo  != null ) {
            if ( fromClusterId != null && toClusterId != null ) {
                for ( int i = 0; i < routeInfo.length ( ); i++ ) {
                    JSONObject clusterInfo = routeInfo.optJSONObject ( i );

                    if ( fromClusterId.equals ( clusterInfo.optString ( "id" ) ) ) {
                        addSelectedCluster = true;
                    }

                    if ( addSelectedCluster ) {
                        selectedRoute.put ( routeInfo.optJSONObject ( i ) );
                    }

                    if ( toClusterId.equals ( routeInfo.optJSONObject ( i ).optString ( "id" ) ) ) {
                        addSelectedCluster = false;
                    }
                }
            }
        }
    }

    /**
     * Finds the point at the centre of the viewport, converts it from content pixels to SVG units,
     * and asks the page for the station nearest to it.
     */
    public void getNearestStation(){
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "getNearestStation viewW["+this.getWidth ()+"] viewH["+this.getHeight ()+"]"  );

        // providing in terms of svg coordinates
        float xStart = this.getScrollX ();
        float yStart = this.getScrollY ();

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "getNearestStation xStart["+xStart+"] yStart["+yStart+"]"  );

        // This is the point at the centre of the viewport, in content pixels. A scroll of 400 and
        // a width of 1080 give 940, and at the current scale 2 that is SVG x 470.
        float xCentre = xStart + (this.getWidth () / 2);
        float yCentre = yStart + (this.getHeight () / 2);

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "getNearestStation xCentre["+xCentre+"] yECentre["+yCentre+"]"  );

        // Dividing by the full WebView scale gives SVG units. The int casts in the call below
        // truncate, so 470.9 is sent as 470.
        float xPosSvg = xCentre / getScale() ;
        float yPosSvg = yCentre / getScale() ;

        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "onScrollChange mapW["+mapWidth+"] mapH["+mapHeight+"]"  );
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "getNearestStation xPos["+xPosSvg+"] yPos["+yPosSvg+"]"  );

        getNearestStation((int) xPosSvg,(int) yPosSvg);
    }

    /**
     * Sends integer SVG coordinates with no result callback.
     */
    public void getNearestStation ( int x, int y ){
        this.evaluateJavascript("Melvovio.Map.getNearestStation(" + x + ","+y+")", null);
    }

    /**
     * A null string is ignored. Otherwise a FADER group is inserted, holding a 24000-unit
     * semi-transparent white rectangle that starts with the class fader-hidden. Then a MapLoadTask
     * runs in the background with a main-looper Handler, so its work can be posted back to the UI
     * thread. When debugCommonJs is set, the holder carries that script. Otherwise it gets a
     * version string from maxScale, so 10 gives "10.0".
     */
    @Override
    public void onMapLoadedFromFile(@Nullable String svgStr) {

        if( svgStr != null ){

            SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "onMapLoadedFromFile" );

            svgContent = svgStr;

            // indexOf finds the first closing tag. Without one, the SVG text is used unchanged.
            int pos = svgContent.indexOf("</svg>");
            if (pos != -1) {
                svgContent   = svgContent.substring(0, pos )
                        + "<g id=\"FADER\" class=\"fader-hidden\"><rect width=\"24000\" height=\"24000\" style=\"fill:rgba(255,255,255,0.8);\"></rect></g>"
                        + svgContent.substring(pos); // reconstruct svgContent
            }

            if(debugCommonJs != null){
                MapViewHolder mapViewHolder = new MapViewHolder ( this, debugCommonJs );
                new BackgroundExecutor().runInBackground(
                        new MapLoadTask(
                                mapViewHolder,
                                getContext(),
                                new Handler(Looper.getMainLooper()),
                                10
                        )
                );

            }else {
                MapViewHolder mapViewHolder = new MapViewHolder (this);
                mapViewHolder.version = maxScale+".0"; // default : "10.0"
                new BackgroundExecutor().runInBackground(
                        new MapLoadTask (
                                mapViewHolder,
                                getContext(),
                                new Handler(Looper.getMainLooper()),
                                10
                        )
                );
            }
        }
    }

    /**
     * Width in pixels of the scaled content, taken from the horizontal scroll range, so it grows
     * as the scale grows.
     */
    @Override
    public int getContentWidth(){
        return this.computeHorizontalScrollRange();
    }

    public void setInteractionListener( InteractionListener listener ){
        interactionListener = listener;
    }

    /**
     * A boolean concatenates as true or false, which the page reads as a JavaScript literal.
     */
    public void showBackground(boolean enable) {
        this.evaluateJavascript("javascript:Melvovio.Map.showBackground("+enable+")", null);
    }

    public void enableShowBackground ( boolean enable ){
        backgroundEnabled = enable;
    }

    public boolean isShowBackgroundEnabled(){
        return backgroundEnabled;
    }

    public void setDarkmode(boolean enable) {
        this.evaluateJavascript("javascript:Melvovio.Map.setDarkmode("+enable+")", null);
    }

    public void enableDarkmode ( boolean enable ){
        darkmodeEnabled = enable;
    }

    public boolean isDarkmodeEnabled(){
        return darkmodeEnabled;
    }

    /**
     * Sends the flag to the page's debugMode with no result callback.
     */
    public void toggleDebug(boolean enable) {
        this.evaluateJavascript("javascript:Melvovio.Map.debugMode("+enable+")", null);
    }

    /**
     * The index is sent inside quotes, so the page receives it as a string.
     */
    public void highlightLegOnRoute ( int index ) {
        this.evaluateJavascript("javascript:Melvovio.Map.showLeg('"+index+"')", null);
    }

    /**
     * Backticks quote the map code in the script, and the second argument picks a from or to
     * marker. The to variant below uses its own JsResultCallback setting.
     */
    public void addFromMarkerToCluster( String mapCode ) {
        this.evaluateJavascript("javascript:Melvovio.Map.addMarker(`"+mapCode+"`,`from`)", new JsResultCallback( this, 0 ));
    }

    public void addToMarkerToCluster( String mapCode ) {
        this.evaluateJavascript("javascript:Melvovio.Map.addMarker(`"+mapCode+"`,`to`)", new JsResultCallback( this, 4 ));
    }

    /**
     * Every script in this class passes through here and is logged once per call. Like the WebView
     * method it wraps, it must be called on the UI thread.
     */
    @Override
    public void evaluateJavascript(@NonNull String script, @Nullable ValueCallback<String> resultCallback) {
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "evalulateJavascript "+script );
        super.evaluateJavascript ( script, resultCallback );
    }

    public void locateStation(String stationId) {
        this.evaluateJavascript("javascript:Melvovio.Map.locateStation('"+stationId+"')", null);
    }

    /**
     * Changes the upper zoom limit for later scaleToAnimated calls and for the version string
     * built in onMapLoadedFromFile.
     */
    public void setMaxScale(int scale){
        this.maxScale = scale;
    }

    public void setDebugCommonJs(String js) {
        SvgLog.logDebug ( "com.melvovio.svg.library.MelvovioMapView", "debug common js set");
        this.debugCommonJs = js;
    }

    /**
     * Returns the package name and version when WebView reports a package, and otherwise falls
     * back to the user agent text.
     */
    public String getCurrentWebViewPackageInfo(){
        PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
        if(webViewPackageInfo != null) {
            return webViewPackageInfo.packageName + "[" + webViewPackageInfo.versionName + "]";
        }
        return "Unknown["+getSettings().getUserAgentString()+"]";
    }

    public JSONArray getRouteInfo() {
        return this.routeInfo;
    }

    public void setRouteInfo(JSONArray routeInfo) {
        this.routeInfo = routeInfo;
    }

    /**
     * Only increments the counter. The ObjectAnimators started by scaleToAnimated are not touched
     * here.
     */
    public void stopAnyAnimations() {
        animationGeneration++;
    }

    // ---------------------------------------------------------------------------------------------
    // Utils
    // ---------------------------------------------------------------------------------------------

    public static float dpToPixel(float dp) {
        // Uses the system display density rather than this view's, so it can run in static
        // initialisers before any view exists. 14dp at 440 dpi is 14 * 440 / 160 = 38.5 pixels.
        return (dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
