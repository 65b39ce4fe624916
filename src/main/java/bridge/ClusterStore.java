package bridge;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iab.omid.library.adcolony.adsession.FriendlyObstructionPurpose;

import core.SdkGlobals;
import util.StringUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * Handles one kind of container message, chosen by the type fixed at construction. 0 creates a
 * video view and 1 removes it. 2 and 3 hand the message to the main thread. 4 creates a text view
 * or button and 5 removes it. 6 creates an image view, and any other type removes one. Every
 * handler first asks the container whether it can take the message and ignores it otherwise.
 */
public final class ClusterStore implements MessageListener {

    public final int type;
    public final AdContainer container;

    public ClusterStore(AdContainer container, int type) {
        this.type = type;
        this.container = container;
    }

    @Override
    public final void onMessage(final Message2 message) {
        switch (type) {
            case 0: {
                if (container.canHandle(message)) {
                    int id = message.payload.getInt("id");
                    VideoView videoView = new VideoView(container.context);
                    videoView.id = id;
                    videoView.enabled = true;
                    videoView.paint = new Paint();
                    videoView.antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    videoView.rect = new RectF();
                    videoView.state = new JsonData();
                    videoView.executor = Executors.newSingleThreadExecutor();
                    videoView.adSessionId = message.payload.getString("ad_session_id");
                    videoView.x = message.payload.getInt("x");
                    videoView.y = message.payload.getInt("y");
                    videoView.width = message.payload.getInt("width");
                    videoView.height = message.payload.getInt("height");
                    videoView.enableTimer = message.payload.getBoolean("enable_timer");
                    videoView.enableProgress = message.payload.getBoolean("enable_progress");
                    videoView.filepath = message.payload.getString("filepath");
                    videoView.container = container;
                    videoView.videoWidth = message.payload.getInt("video_width");
                    videoView.videoHeight = message.payload.getInt("video_height");
                    videoView.setSurfaceTextureListener(videoView);
                    videoView.density = SdkGlobals.getController().getDeviceInfo().getDensity();

                    StringUtils.log("Original video dimensions = " + videoView.videoWidth + "x" + videoView.videoHeight, 0, 3, true);

                    // Views start invisible and are shown later through their set_visible command.
                    videoView.setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoView.width, videoView.height);
                    params.setMargins(videoView.x, videoView.y, 0, 0);
                    // Gravity 0 pins the view to the top-left, so the margins act as absolute x
                    // and y offsets. The same holds for the text and image views.
                    params.gravity = 0;
                    container.addView(videoView, params);

                    // The spinner is only added when enable_progress is set and the global context
                    // is non-null. It is 100 dp square, so a density of 2.0 gives 200 px, centred
                    // in the container.
                    if (videoView.enableProgress) {
                        Context ctx = SdkGlobals.context;
                        if (ctx != null) {
                            videoView.progressBar = new ProgressBar(ctx);
                            int size = (int) (videoView.density * 100);
                            container.addView(videoView.progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
                        }
                    }

                    videoView.mediaPlayer = new MediaPlayer();
                    videoView.prepared = false;

                    try {
                        // Any path not starting with "http" is opened as a local file and passed
                        // by descriptor. Everything else is streamed from the URL and marks the
                        // view as remote.
                        if (!videoView.filepath.startsWith("http")) {
                            FileInputStream ins = new FileInputStream(videoView.filepath);
                            FileDescriptor fd = ins.getFD();
                            videoView.mediaPlayer.setDataSource(fd);
                        } else {
                            videoView.remote = true;
                            videoView.mediaPlayer.setDataSource(videoView.filepath);
                        }

                        // Listeners are attached before prepareAsync so the prepared or error
                        // callback cannot fire unobserved.
                        videoView.mediaPlayer.setOnErrorListener(videoView);
                        videoView.mediaPlayer.setOnPreparedListener(videoView);
                        videoView.mediaPlayer.setOnCompletionListener(videoView);
                        videoView.mediaPlayer.prepareAsync();
                    } catch (IOException ioe) {
                        SdkGlobals.getController().getLogger().log("Failed to create/prepare MediaPlayer: " + ioe.toString(), 0, 0, false);
                        videoView.release();
                    }

                    // Each command is registered globally and remembered by the container.
                    VideoCommand play = new VideoCommand(videoView, 0);
                    SdkGlobals.addListener("VideoView.play", play);
                    container.listeners.add(play);
                    VideoCommand setBounds = new VideoCommand(videoView, 1);
                    SdkGlobals.addListener("VideoView.set_bounds", setBounds);
                    container.listeners.add(setBounds);
                    VideoCommand setVisible = new VideoCommand(videoView, 2);
                    SdkGlobals.addListener("VideoView.set_visible", setVisible);
                    container.listeners.add(setVisible);
                    VideoCommand pause = new VideoCommand(videoView, 3);
                    SdkGlobals.addListener("VideoView.pause", pause);
                    container.listeners.add(pause);
                    VideoCommand seekToTime = new VideoCommand(videoView, 4);
                    SdkGlobals.addListener("VideoView.seek_to_time", seekToTime);
                    container.listeners.add(seekToTime);
                    VideoCommand setVolume = new VideoCommand(videoView, 5);
                    SdkGlobals.addListener("VideoView.set_volume", setVolume);
                    container.listeners.add(setVolume);

                    container.commandNames.add("VideoView.play");
                    container.commandNames.add("VideoView.set_bounds");
                    container.commandNames.add("VideoView.set_visible");
                    container.commandNames.add("VideoView.pause");
                    container.commandNames.add("VideoView.seek_to_time");
                    container.commandNames.add("VideoView.set_volume");

                    container.videoViews.put(id, videoView);
                    container.views.put(id, videoView);
                    // Registers the view with OMID as a friendly obstruction, so measurement does
                    // not count it as covering the ad. Every created view is registered this way.
                    container.addFriendlyObstruction(videoView, FriendlyObstructionPurpose.OTHER);
                }
                break;
            }
            case 1: {
                if (container.canHandle(message)) {
                    int id = message.payload.getInt("id");

                    // Both maps are cleared before the check, so an id found in only one map is
                    // still dropped from it. The caller then gets the not-found reply.
                    View view = container.views.remove(id);
                    VideoView videoView = container.videoViews.remove(id);
                    if (view != null && videoView != null) {
                        if (videoView.mediaPlayer != null) {
                            videoView.stop();
                        }

                        // The released flag is only set when an overlay exists, and the player is
                        // only stopped when one was created.
                        if (videoView.overlay != null) {
                            videoView.released = true;
                        }

                        // Shuts down the single-thread executor created with the view, and nothing
                        // more is queued to it.
                        videoView.executor.shutdown();
                        container.removeView(videoView);
                    } else {
                        SdkGlobals.getController().getResponder().reply(message.requestId, StringUtils.format("", id));
                    }
                }
                break;
            }
            case 2: {
                if (container.canHandle(message)) {
                    // Case 2 and case 3 run on the main thread through MainThreadTask, since their
                    // work touches views.
                    UiUtils.runOnUiThread(new MainThreadTask(5, this, message));
                }
                break;
            }
            case 3: {
                if (container.canHandle(message)) {
                    UiUtils.runOnUiThread(new MainThreadTask(6, this, message));
                }
                break;
            }
            case 4: {
                if (container.canHandle(message)) {
                    TextView view;
                    int id = message.payload.getInt("id");
                    // Editable is checked first, so an editable payload becomes a text view even
                    // if button is also set.
                    if (message.payload.getBoolean("editable")) {
                        AdTextView textView = new AdTextView(container.context);
                        textView.id = id;
                        textView.container = container;
                        textView.sessionId = message.payload.getString("ad_session_id");
                        textView.x = message.payload.getInt("x");
                        textView.y = message.payload.getInt("y");
                        textView.width = message.payload.getInt("width");
                        textView.height = message.payload.getInt("height");
                        textView.fontFamily = message.payload.getInt("font_family");
                        textView.fontStyle = message.payload.getInt("font_style");
                        textView.fontSize = message.payload.getInt("font_size");
                        textView.backgroundColor = message.payload.getString("background_color");
                        textView.fontColor = message.payload.getString("font_color");
                        textView.text = message.payload.getString("text");
                        textView.alignX = message.payload.getInt("align_x");
                        textView.alignY = message.payload.getInt("align_y");
                        textView.setVisibility(View.INVISIBLE);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textView.width, textView.height);
                        params.setMargins(textView.x, textView.y, 0, 0);
                        params.gravity = 0;
                        container.addView(textView, params);
                        view = textView;

                        // Only families 0 to 3 are mapped. Any other value keeps the view's
                        // default typeface.
                        switch (textView.fontFamily) {
                            case 0:
                                textView.setTypeface(Typeface.DEFAULT);
                                break;
                            case 1:
                                textView.setTypeface(Typeface.SERIF);
                                break;
                            case 2:
                                textView.setTypeface(Typeface.SANS_SERIF);
                                break;
                            case 3:
                                textView.setTypeface(Typeface.MONOSPACE);
                                break;
                        }

                        switch (textView.fontStyle) {
                            case 0:
                                // Style is applied on top of whatever typeface the family switch
                                // chose, so it has to run after that switch. Values outside 0 to 3
                                // leave the current style unchanged.
                                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                                break;
                            case 1:
                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                                break;
                            case 2:
                                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                                break;
                            case 3:
                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                                break;
                        }

                        textView.setText(textView.text);
                        // TextView.setTextSize(float) takes scaled pixels, so font_size is in sp.
                        textView.setTextSize(textView.fontSize);
                        // Horizontal and vertical alignment are computed separately and OR-ed into
                        // one gravity value.
                        textView.setGravity(AdTextView.gravityFor(true, textView.alignX) | AdTextView.gravityFor(false, textView.alignY));

                        // An empty colour string keeps the view's default background. The text
                        // colour below follows the same rule.
                        if (!textView.backgroundColor.equals("")) {
                            textView.setBackgroundColor(UiUtils.parseColor(textView.backgroundColor));
                        }

                        if (!textView.fontColor.equals("")) {
                            textView.setTextColor(UiUtils.parseColor(textView.fontColor));
                        }

                        TextCommand setVisible = new TextCommand(textView, 1);
                        SdkGlobals.addListener("TextView.set_visible", setVisible);
                        container.listeners.add(setVisible);
                        TextCommand setBounds = new TextCommand(textView, 2);
                        SdkGlobals.addListener("TextView.set_bounds", setBounds);
                        container.listeners.add(setBounds);
                        TextCommand setFontColor = new TextCommand(textView, 3);
                        SdkGlobals.addListener("TextView.set_font_color", setFontColor);
                        container.listeners.add(setFontColor);
                        TextCommand setBackgroundColor = new TextCommand(textView, 4);
                        SdkGlobals.addListener("TextView.set_background_color", setBackgroundColor);
                        container.listeners.add(setBackgroundColor);
                        TextCommand setTypeface = new TextCommand(textView, 5);
                        SdkGlobals.addListener("TextView.set_typeface", setTypeface);
                        container.listeners.add(setTypeface);
                        TextCommand setFontSize = new TextCommand(textView, 6);
                        SdkGlobals.addListener("TextView.set_font_size", setFontSize);
                        container.listeners.add(setFontSize);
                        TextCommand setFontStyle = new TextCommand(textView, 7);
                        SdkGlobals.addListener("TextView.set_font_style", setFontStyle);
                        container.listeners.add(setFontStyle);
                        TextCommand getText = new TextCommand(textView, 8);
                        SdkGlobals.addListener("TextView.get_text", getText);
                        container.listeners.add(getText);
                        TextCommand setText = new TextCommand(textView, 9);
                        SdkGlobals.addListener("TextView.set_text", setText);
                        container.listeners.add(setText);
                        TextCommand align = new TextCommand(textView, 0);
                        SdkGlobals.addListener("TextView.align", align);
                        container.listeners.add(align);

                        container.commandNames.add("TextView.set_visible");
                        container.commandNames.add("TextView.set_bounds");
                        container.commandNames.add("TextView.set_font_color");
                        container.commandNames.add("TextView.set_background_color");
                        container.commandNames.add("TextView.set_typeface");
                        container.commandNames.add("TextView.set_font_size");
                        container.commandNames.add("TextView.set_font_style");
                        container.commandNames.add("TextView.get_text");
                        container.commandNames.add("TextView.set_text");
                        container.commandNames.add("TextView.align");

                        container.textViews.put(id, textView);
                        container.views.put(id, textView);
                        container.visibility.put(id, true);
                    } else if (!message.payload.getBoolean("button")) {
                        AdButtonView buttonView = new AdButtonView(container.context);
                        view = buttonView;
                        buttonView.id = id;
                        buttonView.message = message;
                        buttonView.container = container;
                        buttonView.init();
                        container.buttons.put(id, buttonView);
                        container.views.put(id, buttonView);
                        container.visibility.put(id, false);
                    } else {
                        AdButtonView buttonView = new AdButtonView(container.context, null, android.R.style.Widget_DeviceDefault_Button);
                        view = buttonView;
                        buttonView.id = id;
                        buttonView.message = message;
                        buttonView.container = container;
                        buttonView.init();
                        container.buttons.put(id, buttonView);
                        container.views.put(id, buttonView);
                        container.visibility.put(id, false);
                    }
                    container.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER);
                }
                break;
            }
            case 5: {
                if (container.canHandle(message)) {
                    int id = message.payload.getInt("id");
                    View view = container.views.remove(id);
                    // The visibility map doubles as the kind marker for case 4's views: editable
                    // text views were stored with true and buttons with false. Removing that entry
                    // decides whether the id is looked up in textViews or buttons, so an id
                    // missing from visibility is treated as a button.
                    TextView textView = Boolean.TRUE.equals(container.visibility.remove(id)) ? container.textViews.remove(id) : container.buttons.remove(id);

                    if (view != null && textView != null) {
                        container.removeView(textView);
                    } else {
                        SdkGlobals.getController().getResponder().reply(message.requestId, StringUtils.format("", id));
                    }
                }
                break;
            }
            case 6: {
                if (container.canHandle(message)) {
                    int id = message.payload.getInt("id");
                    AdImageView imageView = new AdImageView(container.context);
                    imageView.id = id;
                    imageView.container = container;
                    imageView.sessionId = message.payload.getString("ad_session_id");
                    imageView.x = message.payload.getInt("x");
                    imageView.y = message.payload.getInt("y");
                    imageView.width = message.payload.getInt("width");
                    imageView.height = message.payload.getInt("height");
                    imageView.filepath = message.payload.getString("filepath");
                    imageView.dpi = message.payload.getBoolean("dpi");
                    imageView.invertY = message.payload.getBoolean("invert_y");
                    imageView.wrapContent = message.payload.getBoolean("wrap_content");
                    imageView.setImageURI(Uri.fromFile(new File(imageView.filepath)));
                    if (imageView.dpi) {
                        // Scale the drawable to the requested height in device pixels.
                        float density = SdkGlobals.getController().getDeviceInfo().getDensity();
                        // Converts the requested height to device pixels and scales the drawable
                        // to fit it, keeping its aspect ratio. With height 50, density 3.0 and a
                        // 200x100 drawable, ratio is 150 / 100 = 1.5, giving 150 high and 300
                        // wide. This assumes setImageURI produced a drawable whose intrinsic
                        // height is the divisor.
                        float ratio = (imageView.height * density) / imageView.getDrawable().getIntrinsicHeight();
                        imageView.height = (int) (imageView.getDrawable().getIntrinsicHeight() * ratio);
                        imageView.width = (int) (imageView.getDrawable().getIntrinsicWidth() * ratio);
                        // In dpi mode x is read as the right edge and y as the bottom edge, or as
                        // the top edge when invert_y is set. The view is shifted so its top-left
                        // corner lands at the margins set below.
                        imageView.x -= imageView.width;
                        if (imageView.invertY) {
                            imageView.y += imageView.height;
                        } else {
                            imageView.y -= imageView.height;
                        }
                    }

                    imageView.setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams params;
                    if (imageView.wrapContent) {
                        // -2 is LayoutParams.WRAP_CONTENT, so the computed width and height are
                        // ignored here and only the margins apply.
                        params = new FrameLayout.LayoutParams(-2, -2);
                    } else {
                        params = new FrameLayout.LayoutParams(imageView.width, imageView.height);
                    }

                    params.setMargins(imageView.x, imageView.y, 0, 0);
                    params.gravity = 0;
                    container.addView(imageView, params);
                    ImageCommand setVisible = new ImageCommand(imageView, 0);
                    SdkGlobals.addListener("ImageView.set_visible", setVisible);
                    container.listeners.add(setVisible);
                    ImageCommand setBounds = new ImageCommand(imageView, 1);
                    SdkGlobals.addListener("ImageView.set_bounds", setBounds);
                    container.listeners.add(setBounds);
                    ImageCommand setImage = new ImageCommand(imageView, 2);
                    SdkGlobals.addListener("ImageView.set_image", setImage);
                    container.listeners.add(setImage);

                    container.commandNames.add("ImageView.set_visible");
                    container.commandNames.add("ImageView.set_bounds");
                    container.commandNames.add("ImageView.set_image");
                    container.imageViews.put(id, imageView);
                    container.views.put(id, imageView);
                    container.addFriendlyObstruction(imageView, FriendlyObstructionPurpose.OTHER);
                }
                break;
            }
            // Every type other than 0 to 6 lands here and removes an image view by id.
            default: {
                if (container.canHandle(message)) {
                    int id = message.payload.getInt("id");
                    View view = container.views.remove(id);
                    AdImageView imageView = container.imageViews.remove(id);
                    if (view != null && imageView != null) {
                        container.removeView(imageView);
                    } else {
                        SdkGlobals.getController().getResponder().reply(message.requestId, StringUtils.format("", id));
                    }
                }
                break;
            }
        }
    }
}
