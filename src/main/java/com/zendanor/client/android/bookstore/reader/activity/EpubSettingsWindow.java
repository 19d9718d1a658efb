/*
 * Shows and applies the reading settings of the open EPUB book in a popup: screen brightness, font
 * face, text alignment, font size, color theme, navigation direction and page layout. The
 * constructor finds and wires each control, then restores it from preferences, most of them keyed
 * by the shelf item's id. A user change is stored and then applied in one of three ways: a script
 * or CSS rule run in the reader's WebView, a new WebView default font size, or a new orientation,
 * reader mode and navigation followed by reader.init(). Changes that need a fresh chapter go
 * through ReloadPageHandler, which merges quick successive requests into one reload. The layout
 * and navigation fields, mFontSize and mProgressHashMap are shared between the click handler, the
 * listeners and the restore methods.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The settings layout is the popup's content view, and this window is the one click listener for
 * every icon and size button it wires up.
 */
public class EpubSettingsWindow extends PopupWindow implements OnClickListener {

    /**
     * Built before setView registers it on the seek bar; building it also creates and fills
     * mProgressHashMap, which every brightness call reads.
     */
    private SeekBarChangeListener mBrightnessListener;
    private GoogleVersionPreferences mSharedPrefernces;
    /**
     * Holds the value given to the WebView as its default font size; setFontSizeView reloads it
     * from the book's stored setting, and the plus and minus buttons change it in steps of 2.
     */
    public int mFontSize = -1;
    /**
     * Maps seek bar progress 0 to 20 to a window brightness fraction; filled by
     * setBrightnessProgress.
     */
    public HashMap<Integer, Float> mProgressHashMap;
    private SeekBar mBrightnessSeekBar;
    private CatalogItem mBookItem;
    private EPUPReader reader;
    private CheckBox mAutoBrightnessCheckBox;
    private ImageView mThemeBlackImage;
    private ImageView mThemeWhite;
    private ImageView mThemeSepia;
    private Spinner mFontSpinner;
    private Spinner mTextAlignSpinner;
    private TextView mFontSizePercentage;
    private TextView mTextDoublePageNote;
    private Button mFontSizeAdd;
    private Button mFontSizeMinus;
    private ImageView vertical;
    private ImageView horizontal;
    private ImageView single;
    private ImageView doublepage;

    /**
     * The order of calls matters: the brightness listener and reload handler must exist before
     * setView wires listeners to them, setView must fill mFontList and find the views before
     * setFontSizeType and setLayout use them, and the seek bar and check box must be found before
     * the initial brightness is applied.
     */
    public EpubSettingsWindow(EPUPReader epubReader, View settingView) {
        super(settingView);
        reader = epubReader;
        // The shelf item's id keys every per-book setting read and written here.
        mBookItem = reader.manager.getShelfItem();
        FontHelper.applyFont(epubReader, settingView, "fonts/ClearSans-Regular.ttf");
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.update();
        mReloadHandler = new ReloadPageHandler();
        this.setAnimationStyle(R.style.window_animation);
        reader = epubReader;
        mSharedPrefernces = GoogleVersionPreferences.getGoogleAppVersion(epubReader);
        mBrightnessListener = new SeekBarChangeListener(epubReader);
        // Starting size only; setView calls setFontSizeView, which replaces it with the book's
        // stored size.
        mFontSize = reader.getResources().getInteger(R.integer.FONT_SIZE_1);
        setView(settingView);
        setFontSizeType();
        setLayout();
        setintitialBrigtnessView();
    }

    private static final String ONLY_LANDSCAPE_MODE = "Only For landscape mode";
    private static final String ONLY_HORIZONTAL_NAVIGATION =
            "Only For horizontal navigation";

    /**
     * Restores the layout and navigation fields from the book's stored settings and highlights the
     * matching icons; a stored value that matches no case leaves those icons untouched. Only the
     * icons change here, the reader is not reinitialized.
     */
    private void setLayout() {
        layout = mSharedPrefernces.getEpubLayoutSetting(mBookItem.getId());
        navigation =
                mSharedPrefernces.getEpubNavigationSetting(mBookItem.getId());
        switch (navigation) {
        case VERTICAL:

            vertical.setAlpha(DISPLAY_FULL);
            horizontal.setAlpha(DISPLAY_HALF);
            break;
        case HORIZONTAL:

            horizontal.setAlpha(DISPLAY_FULL);
            vertical.setAlpha(DISPLAY_HALF);
            break;
        }
        switch (layout) {
        case SINGLE:
            single.setAlpha(DISPLAY_FULL);
            doublepage.setAlpha(DISPLAY_HALF);

            break;
        case DOUBLEPAGE:
            doublepage.setAlpha(DISPLAY_FULL);
            // The note's text is not set here, so it shows what the layout gives it until
            // updateLayoutView or setNavigation sets one of the two messages.
            mTextDoublePageNote.setVisibility(View.VISIBLE);
            single.setAlpha(DISPLAY_HALF);

            break;

        }

    }

    /**
     * The stored alignment is one of the labels of mTextAlignList, as written by
     * TextAlignSelectedListener, so its index is its spinner position; for example Justify selects
     * position 1. Null, which is stored for Default, selects position 0.
     */
    private void setintialTextAlignment() {
        String align = mSharedPrefernces
                .getTextAlignSetting(mBookItem.getId());
        if (align != null) {
            mTextAlignSpinner.setSelection(mTextAlignList.indexOf(align));
        } else {
            mTextAlignSpinner.setSelection(0);
        }
    }

    /**
     * Alpha for the chosen icon; the others get DISPLAY_HALF here, or .5f in several places below.
     */
    private static final float DISPLAY_FULL = 1.0f;
    private static final float DISPLAY_HALF = .60f;

    /**
     * Finds and wires every control. addAlignValuesToSpinner must run before
     * setintialTextAlignment because it fills mTextAlignList, and mFontSizePercentage must be
     * found before setFontSizeView writes to it.
     */
    private void setView(View view) {
        mTextDoublePageNote =
                (TextView) view.findViewById(R.id.double_page_note);
        mBrightnessSeekBar =
                (SeekBar) view.findViewById(R.id.epub_brightness_seekbar);
        mBrightnessSeekBar.setOnSeekBarChangeListener(mBrightnessListener);
        mBrightnessSeekBar.setKeepScreenOn(true);
        // One step per key press, and each step is one entry of mProgressHashMap.
        mBrightnessSeekBar.setKeyProgressIncrement(1);
        mFontSpinner = (Spinner) view.findViewById(R.id.fonts_type_spinner);
        addFontItemToSpinner();
        mTextAlignSpinner =
                (Spinner) view.findViewById(R.id.Text_align_spinner);
        addAlignValuesToSpinner();
        setAutoCheckBrightness(view);
        setintialTextAlignment();
        vertical = ((ImageView) view.findViewById(R.id.vertcal));
        vertical.setOnClickListener(this);
        horizontal = ((ImageView) view.findViewById(R.id.horizontal));
        horizontal.setOnClickListener(this);
        single = ((ImageView) view.findViewById(R.id.single));
        single.setOnClickListener(this);
        doublepage = ((ImageView) view.findViewById(R.id.doublepage));
        doublepage.setOnClickListener(this);
        mFontSizeAdd = (Button) view.findViewById(R.id.font_button_plus);
        mFontSizeMinus = (Button) view.findViewById(R.id.font_button_minus);
        mFontSizeAdd.setOnClickListener(this);
        mFontSizeMinus.setOnClickListener(this);
        mFontSizePercentage =
                (TextView) view.findViewById(R.id.font_size_text);
        setFontSizeView();
        setThemeView(view);
    }

    private void setThemeView(View view) {
        mThemeBlackImage = (ImageView) view.findViewById(R.id.theme_black);
        mThemeWhite = (ImageView) view.findViewById(R.id.theme_white);
        mThemeSepia = (ImageView) view.findViewById(R.id.theme_sepia);
        mThemeBlackImage.setOnClickListener(this);
        mThemeWhite.setOnClickListener(this);
        mThemeSepia.setOnClickListener(this);
        // Each theme icon carries its theme constant under the themes_text key; onClick reads it
        // back both as text for the page scripts and, cast to Integer, for updateThemeView.
        mThemeBlackImage.setTag(R.id.themes_text, THEME_BLACKBG_WHITETEXT);
        mThemeWhite.setTag(R.id.themes_text, THEME_WHITEBG_BLACKTEXT);
        mThemeSepia.setTag(R.id.themes_text, THEME_SEPIA);
        // The theme comes from the activity's EpubBookSettings preferences rather than the
        // per-book settings; a missing value gives 0, the white background theme.
        int theme =
                reader.getSharedPreferences("EpubBookSettings",
                        Context.MODE_PRIVATE).getInt("reader_theme", 0);
        updateThemeView(theme);
    }

    /**
     * Dims all three icons first so that one, or none for an unknown value, ends at full alpha.
     */
    private void updateThemeView(int theme) {
        mThemeSepia.setAlpha(.5f);
        mThemeBlackImage.setAlpha(.5f);
        mThemeWhite.setAlpha(.5f);
        switch (theme) {
        case THEME_WHITEBG_BLACKTEXT:
            mThemeWhite.setAlpha(DISPLAY_FULL);
            break;
        case THEME_SEPIA:
            mThemeSepia.setAlpha(DISPLAY_FULL);
            break;
        case THEME_BLACKBG_WHITETEXT:
            mThemeBlackImage.setAlpha(DISPLAY_FULL);
            break;
        }

    }

    /**
     * Filled by getFontsArrayList and getAlignArrayList; spinner positions index these lists.
     */
    List<String> mFontList;
    List<String> mTextAlignList;
    // The first selection event of each spinner comes from setup and is skipped
    int fontCount = 0;
    /**
     * The counters only grow, so every selection event after the first is handled as a user
     * choice.
     */
    int alignCount = 0;

    /**
     * The list from getFontsArrayList becomes mFontList, which the listener and setFontSizeType
     * index by position.
     */
    public void addFontItemToSpinner() {
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(mFontSpinner.getContext(),
                        android.R.layout.simple_spinner_item, getFontsArrayList());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFontSpinner.setAdapter(dataAdapter);
        mFontSpinner.setOnItemSelectedListener(new CustomFontSelectedListener());
    }

    public void addAlignValuesToSpinner() {
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(mTextAlignSpinner.getContext(),
                        android.R.layout.simple_spinner_item, getAlignArrayList());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTextAlignSpinner.setAdapter(dataAdapter);
        mTextAlignSpinner.setOnItemSelectedListener(new TextAlignSelectedListener());
    }

    /**
     * Dispatches by view id: layout and navigation icons go to setNavigation, the size buttons
     * step mFontSize, and the theme icons restyle the page.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.vertcal || viewId == R.id.horizontal
                || viewId == R.id.single || viewId == R.id.doublepage) {
            setNavigation(v.getId());
        } else if (viewId == R.id.font_button_minus) {

            // Decreases only while above 14, two at a time: 16 becomes 14, and at 14 the button
            // does nothing.
            if (mFontSize > 14) {
                mFontSize -= 2;
                Logger.debug(getClass(), "Font size is -- " + mFontSize);
                setFontSizeSetting();
            }

        } else if (viewId == R.id.font_button_plus) {

            // Increases only while below 28: 26 becomes 28, and at 28 the button does nothing. The
            // log line prints the size before the step.
            if (mFontSize < 28) {
                Logger.debug(getClass(), "Font size is ++ " + mFontSize);
                mFontSize += 2;
                setFontSizeSetting();
            }

        } else if (viewId == R.id.theme_black || viewId == R.id.theme_sepia
                || viewId == R.id.theme_white) {
            // removeTheme gets the theme the manager reports as current before addTheme gets the
            // chosen tag, then updateThemeView and display follow; nothing in this method stores
            // the choice.
            reader.mWebViewFragment.mWebview
                    .loadUrl("javascript:removeTheme('"
                            + reader.manager.getTheme(reader)
                            + "')");
            reader.mWebViewFragment.mWebview
                    .loadUrl("javascript:addTheme('"
                            + v.getTag(R.id.themes_text)
                            + "')");
            updateThemeView((Integer) v.getTag(R.id.themes_text));
            reader.mWebViewFragment.mWebview
                    .loadUrl("javascript:display('"
                            + v.getTag(R.id.themes_text)
                            + "')");
        }
    }

    /**
     * Only the two page modes and continuous mode apply a size: each stores it for the book,
     * redraws the label from the stored value and sets the WebView's default font size. Page modes
     * also run getScrollwidth() in the page; in any other mode only mFontSize changes.
     */
    public void setFontSizeSetting() {
        if (reader.manager.getReaderMode() == READER_LANDSCAPE_PAGE_MODE
                || reader.manager.getReaderMode() == READER_PORTRAIT_PAGE_MODE) {
            mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getId(),
                    mFontSize);
            setFontSizeView();
            reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);
            JavaScriptInterface.loadJavascript("getScrollwidth()",
                    reader.mWebViewFragment.mWebview);
        } else if (reader.manager.getReaderMode() == READER_CONTINOUS_MODE) {
            mSharedPrefernces.setEpubFontSizeSetting(mBookItem.getId(),
                    mFontSize);
            setFontSizeView();
            reader.mWebViewFragment.webSettings.setDefaultFontSize(mFontSize);
        }

    }

    /**
     * Choosing vertical forces single layout, continuous mode and free orientation; choosing
     * horizontal keeps the current layout, with 0 treated as single, and picks portrait page mode
     * or landscape double page mode. Each reader-mode switch ends with reader.init().
     */
    public void setNavigation(int value) {
        if (value == R.id.vertcal) {
            navigation = VERTICAL;
            vertical.setAlpha(DISPLAY_FULL);
            single.setAlpha(DISPLAY_FULL);
            mTextDoublePageNote.setVisibility(View.INVISIBLE);
            horizontal.setAlpha(.5f);
            doublepage.setAlpha(.5f);
            // Vertical navigation stores single layout, but the layout field keeps its value.
            mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), SINGLE);
            mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
                    navigation);
            // Each switch frees or locks orientation, records the configuration, sets mode and
            // navigation on the manager and removes dialog ALERT_EPUB_SETTING_AUTOCHECK before
            // reader.init() rebuilds the reader with them.
            reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            reader.setLastConfiguration();
            reader.manager.setReaderMode(READER_CONTINOUS_MODE);
            reader.manager.setReaderNavigation(READER_V_NAVIGATION);
            reader.removeDialog(ALERT_EPUB_SETTING_AUTOCHECK);
            reader.init();

        } else if (value == R.id.horizontal) {
            navigation = HORIZONTAL;
            // 0 means no layout was read or chosen yet; horizontal navigation then defaults to
            // single.
            if (layout == 0) {
                layout = SINGLE;
            }
            horizontal.setAlpha(DISPLAY_FULL);
            vertical.setAlpha(.5f);
            if (layout == SINGLE && navigation == HORIZONTAL) {
                single.setAlpha(DISPLAY_FULL);
                doublepage.setAlpha(DISPLAY_HALF);
                vertical.setAlpha(DISPLAY_HALF);
                horizontal.setAlpha(DISPLAY_FULL);
                mTextDoublePageNote.setVisibility(View.INVISIBLE);
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                reader.setLastConfiguration();
                reader.manager.setReaderMode(READER_PORTRAIT_PAGE_MODE);
                reader.manager.setReaderNavigation(READER_H_NAVIGATION);
                reader.removeDialog(ALERT_EPUB_SETTING_AUTOCHECK);
                reader.init();
            } else if (layout == DOUBLEPAGE && navigation == HORIZONTAL) {
                doublepage.setAlpha(DISPLAY_FULL);
                vertical.setAlpha(DISPLAY_HALF);
                single.setAlpha(DISPLAY_HALF);
                horizontal.setAlpha(DISPLAY_FULL);
                mTextDoublePageNote.setText(ONLY_LANDSCAPE_MODE);
                mTextDoublePageNote.setVisibility(View.VISIBLE);
                // Double page forces landscape orientation and landscape page mode, and the note
                // says this layout is for landscape only.
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                reader.setLastConfiguration();
                reader.manager.setReaderMode(READER_LANDSCAPE_PAGE_MODE);
                reader.manager.setReaderNavigation(READER_H_DOUBLE_NAVIGATION);
                reader.removeDialog(ALERT_EPUB_SETTING_AUTOCHECK);
                reader.init();
            }
            // Both values are stored after reader.init() has run.
            mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
            mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
                    navigation);

        } else if (value == R.id.single) {
            // Single and double page first update the icons, and for known pairs the stored
            // values, through updateLayoutView; single then reloads through loadViewOnPageMode.
            layout = SINGLE;
            updateLayoutView(layout, navigation);
            loadViewOnPageMode(layout, navigation);
        } else if (value == R.id.doublepage) {
            layout = DOUBLEPAGE;
            updateLayoutView(layout, navigation);
            // Under vertical navigation double page only gets the horizontal-only note from
            // updateLayoutView, with nothing stored and no reload.
            if (navigation != VERTICAL) {
                loadViewOnPageMode(layout, navigation);

            }
        }
    }

    /**
     * Applies a layout and navigation pair as the matching branches of setNavigation do, so a
     * change to one reader-mode transition has to be made in both places. It assigns
     * this.navigation because the parameters shadow the fields, never assigns the layout field,
     * and does nothing for a navigation other than VERTICAL or HORIZONTAL.
     */
    public void loadViewOnPageMode(int layout, int navigation) {
        if (navigation == VERTICAL) {
            this.navigation = VERTICAL;
            vertical.setAlpha(DISPLAY_FULL);
            single.setAlpha(DISPLAY_FULL);
            mTextDoublePageNote.setVisibility(View.INVISIBLE);
            horizontal.setAlpha(.5f);
            doublepage.setAlpha(.5f);
            mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), SINGLE);
            mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
                    navigation);
            reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            reader.setLastConfiguration();
            reader.manager.setReaderMode(READER_CONTINOUS_MODE);
            reader.manager.setReaderNavigation(READER_V_NAVIGATION);
            reader.removeDialog(ALERT_EPUB_SETTING_AUTOCHECK);
            reader.init();
        } else if (navigation == HORIZONTAL) {
            this.navigation = HORIZONTAL;
            // In this class it is called only with SINGLE or DOUBLEPAGE, and a 0 here replaces
            // only the local copy, so the stored layout becomes SINGLE.
            if (layout == 0) {
                layout = SINGLE;
            }
            horizontal.setAlpha(DISPLAY_FULL);
            vertical.setAlpha(.5f);
            if (layout == SINGLE && this.navigation == HORIZONTAL) {
                single.setAlpha(DISPLAY_FULL);
                doublepage.setAlpha(DISPLAY_HALF);
                vertical.setAlpha(DISPLAY_HALF);
                horizontal.setAlpha(DISPLAY_FULL);
                mTextDoublePageNote.setVisibility(View.INVISIBLE);
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                reader.setLastConfiguration();
                reader.manager.setReaderMode(READER_PORTRAIT_PAGE_MODE);
                reader.manager.setReaderNavigation(READER_H_NAVIGATION);
                reader.removeDialog(ALERT_EPUB_SETTING_AUTOCHECK);
                reader.init();
            } else if (layout == DOUBLEPAGE && this.navigation == HORIZONTAL) {
                doublepage.setAlpha(DISPLAY_FULL);
                vertical.setAlpha(DISPLAY_HALF);
                single.setAlpha(DISPLAY_HALF);
                horizontal.setAlpha(DISPLAY_FULL);
                mTextDoublePageNote.setText(ONLY_LANDSCAPE_MODE);
                mTextDoublePageNote.setVisibility(View.VISIBLE);
                reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                reader.setLastConfiguration();
                reader.manager.setReaderMode(READER_LANDSCAPE_PAGE_MODE);
                reader.manager.setReaderNavigation(READER_H_DOUBLE_NAVIGATION);
                reader.removeDialog(ALERT_EPUB_SETTING_AUTOCHECK);
                reader.init();
            }
            mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
            mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
                    navigation);

        }
    }

    /**
     * Updates icons and note for a layout and navigation pair and stores the pair, without
     * reinitializing the reader. Double page with vertical navigation only shows the
     * horizontal-only note and stores nothing; a navigation other than 1 or 2 changes nothing.
     */
    private void updateLayoutView(int layout, int navigation) {
        if (layout == SINGLE && navigation == HORIZONTAL) {
            single.setAlpha(DISPLAY_FULL);
            doublepage.setAlpha(DISPLAY_HALF);
            vertical.setAlpha(DISPLAY_HALF);
            horizontal.setAlpha(DISPLAY_FULL);
            mTextDoublePageNote.setVisibility(View.INVISIBLE);
            mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
            mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
                    navigation);
        } else if (layout == SINGLE && navigation == VERTICAL) {
            vertical.setAlpha(DISPLAY_FULL);
            single.setAlpha(DISPLAY_FULL);
            doublepage.setAlpha(DISPLAY_HALF);
            mTextDoublePageNote.setVisibility(View.INVISIBLE);
            mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
            mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
                    navigation);

        } else if (layout == DOUBLEPAGE && navigation == HORIZONTAL) {
            doublepage.setAlpha(DISPLAY_FULL);
            vertical.setAlpha(DISPLAY_HALF);
            single.setAlpha(DISPLAY_HALF);
            horizontal.setAlpha(DISPLAY_FULL);
            mTextDoublePageNote.setText(ONLY_LANDSCAPE_MODE);
            mTextDoublePageNote.setVisibility(View.VISIBLE);
            mSharedPrefernces.setEpubLayoutSetting(mBookItem.getId(), layout);
            mSharedPrefernces.setEpubNavigationSetting(mBookItem.getId(),
                    navigation);
        } else if (layout == DOUBLEPAGE && navigation == VERTICAL) {
            mTextDoublePageNote.setText(ONLY_HORIZONTAL_NAVIGATION);
            mTextDoublePageNote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels shown in the font spinner; list position equals spinner position, and Default stands
     * for no font rule.
     */
    private List<String> getFontsArrayList() {
        mFontList = new ArrayList<String>();
        mFontList.add(0, "Default");
        mFontList.add(1, "Arial");
        mFontList.add(2, "Courier New");
        mFontList.add(3, "Georgia");
        return mFontList;
    }

    /**
     * Alignment labels; the selected label itself goes into the text-align rule, and Default means
     * no rule.
     */
    private List<String> getAlignArrayList() {
        mTextAlignList = new ArrayList<String>();
        mTextAlignList.add(0, "Default");
        mTextAlignList.add(1, "Justify");
        mTextAlignList.add(2, "Left");
        return mTextAlignList;
    }

    /**
     * Bound to the looper of the thread that builds the window; message 0 records the reader's
     * configuration and calls reader.init(), and other codes do nothing.
     */
    private class ReloadPageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 0:
                reader.setLastConfiguration();
                reader.init();
                break;
            }
            super.handleMessage(msg);
        }

        /**
         * Schedules a chapter reload after the given delay, replacing any
         * pending reload.
         *
         * @param what
         *            -- the message code to send
         * @param milliseconds
         *            -- delay before the message is delivered
         */
        void reloadChapter(int what, long milliseconds) {
            // Removes only pending code 0 messages, the code both listeners send, so two font
            // choices 20 ms apart give one reload, 50 ms after the second.
            removeMessages(0);
            sendEmptyMessageDelayed(what, milliseconds);
        }
    }

    /**
     * Created in the constructor before setView so the spinner listeners can use it.
     */
    private ReloadPageHandler mReloadHandler;

    /**
     * Reads the book's stored size into mFontSize and shows it as a percentage by matching it
     * against the eight FONT_SIZE resources: FONT_SIZE_1 shows 75 % and each later one adds 25, up
     * to 250 % for FONT_SIZE_8. A size equal to none of them leaves the label as it was.
     */
    public void setFontSizeView() {
        mFontSize =
                mSharedPrefernces
                        .getEpubFontSizeSetting(mBookItem.getId());
        if (mFontSize == reader.getResources()
                .getInteger(R.integer.FONT_SIZE_1)) {
            mFontSizePercentage.setText("75 %");
        } else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_2)) {
            mFontSizePercentage.setText("100 %");
        } else if (mFontSize == reader.getResources()
                .getInteger(R.integer.FONT_SIZE_3)) {
            mFontSizePercentage.setText("125 %");
        } else if (mFontSize == reader.getResources()
                .getInteger(R.integer.FONT_SIZE_4)) {
            mFontSizePercentage.setText("150 %");
        } else if (mFontSize == reader.getResources()
                .getInteger(R.integer.FONT_SIZE_5)) {
            mFontSizePercentage.setText("175 %");
        } else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_6)) {

            mFontSizePercentage.setText("200 %");
        } else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_7)) {

            mFontSizePercentage.setText("225 %");
        } else if (mFontSize == reader.getResources().getInteger(R.integer.FONT_SIZE_8)) {

            mFontSizePercentage.setText("250 %");
        }

    }

    /**
     * Selects the stored font face in the spinner by its index in mFontList, so setView must
     * already have filled that list.
     */
    public void setFontSizeType() {

        String fontType =
                mSharedPrefernces
                        .getEpubFontTypeSetting(mBookItem.getId());
        int fontPosition = mFontList.indexOf(fontType);
        mFontSpinner.setSelection(fontPosition, true);

    }

    /**
     * With auto brightness off, the stored progress sets both the seek bar and the window; with it
     * on, setAutoCheckBrigtness pins brightness to the mid value. The check box is set last, and
     * when its state changes its listener repeats the matching action.
     */
    private void setintitialBrigtnessView() {
        boolean isAutoCheck =
                mSharedPrefernces.getReaderBrightnessAutoCheck();
        if (!isAutoCheck) {
            mBrightnessSeekBar.setProgress(mSharedPrefernces.getReaderBrightness());
            setWindowBrightness(mSharedPrefernces.getReaderBrightness());
            mAutoBrightnessCheckBox.setChecked(false);
        } else {
            setAutoCheckBrigtness();
            mAutoBrightnessCheckBox.setChecked(true);
        }

    }

    /**
     * Pins window and stored brightness to step 10, which mProgressHashMap maps to 0.55, and locks
     * the seek bar. If the bar was at another step, setProgress also fires onProgressChanged,
     * which stores step 10 again 5 ms later.
     */
    private void setAutoCheckBrigtness() {
        setWindowBrightness(BRIGHTNESS_MID_VALUE);
        mSharedPrefernces.setReaderBrightness(BRIGHTNESS_MID_VALUE);
        mSharedPrefernces.setReaderBrightnessAutoCheck(true);
        mBrightnessSeekBar.setProgress(BRIGHTNESS_MID_VALUE);
        mBrightnessSeekBar.setEnabled(false);
    }

    /**
     * Only clears the flag and unlocks the seek bar; brightness stays at the mid value until the
     * user moves it.
     */
    private void disableAutoCheck() {
        mSharedPrefernces.setReaderBrightnessAutoCheck(false);
        mBrightnessSeekBar.setEnabled(true);
    }

    /**
     * Layout values 3 and 4 and navigation values 1 and 2 are what the preference calls store and
     * what the switches compare against; layout 0 means unset.
     */
    private static final int SINGLE = 3;
    private static final int DOUBLEPAGE = 4;
    private static final int RELOAD_CHAPTER = 1;
    private static final int VERTICAL = 1;
    private static final int HORIZONTAL = 2;

    /**
     * Set from preferences by setLayout and changed by setNavigation and loadViewOnPageMode;
     * updateLayoutView and the double page click read it.
     */
    private int navigation;

    private int layout = 0;

    private void setAutoCheckBrightness(View view) {
        mAutoBrightnessCheckBox =
                (CheckBox) view.findViewById(R.id.brightness_autocheck);
        mAutoBrightnessCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                if (ischecked) {
                    setAutoCheckBrigtness();
                } else {
                    disableAutoCheck();
                }
            }
        });

    }

    private static final int BRIGHTNESS_MID_VALUE = 10;

    /**
     * Skips the first event, then stores the chosen face for the book, with Default stored as
     * null, and applies it by reader mode.
     */
    public class CustomFontSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> spinner, View container,
                                   int position, long id) {
            if (fontCount != 0) {
                String font = mFontList.get(position);
                if (font.equals("Default")) {
                    font = null;
                }
                mSharedPrefernces.setEpubFontStyleSetting(mBookItem.getId(), font);
                // In page modes a named font is injected as a rule on every element, for example
                // Georgia gives setCSSRule('*','font-family: Georgia!important'), followed by
                // getScrollwidth(); Default instead schedules a reload 50 ms later.
                if (reader.manager.getReaderMode() == READER_LANDSCAPE_PAGE_MODE
                        || reader.manager.getReaderMode() == READER_PORTRAIT_PAGE_MODE) {

                    if (font != null) {
                        if (!font.equals("Times New Roman")) {
                            JavaScriptInterface.loadJavascript("setCSSRule('*','"
                                            + String.format(FONT,
                                    font) + "')",
                                    reader.mWebViewFragment.mWebview);
                            JavaScriptInterface.loadJavascript("getScrollwidth()",
                                    reader.mWebViewFragment.mWebview);
                        } else {

                            // Times New Roman also gets, inside the same rule, a src pointing at
                            // the font file in the app's assets.
                            JavaScriptInterface.loadJavascript("setCSSRule('*','"
                                            + String
                                            .format(FONT,
                                                    font
                                                            + ";"
                                                            + "src: url(\"file:///android_asset/fonts/times.ttf\");")
                                            + "')",
                                    reader.mWebViewFragment.mWebview);
                            JavaScriptInterface.loadJavascript("getScrollwidth()",
                                    reader.mWebViewFragment.mWebview);
                        }

                    } else {
                        mReloadHandler.reloadChapter(0, 50);

                    }
                } else if (reader.manager.getReaderMode() == READER_CONTINOUS_MODE) {
                    if (font != null) {
                        JavaScriptInterface.loadJavascript("setCSSRule('*','"
                                        + String.format(FONT, font) + "')",
                                reader.mWebViewFragment.mWebview);
                        mReloadHandler.reloadChapter(0, 50);

                    } else {
                        mReloadHandler.reloadChapter(0, 50);

                    }

                }
            }
            // Counts every event, including the skipped first one.
            fontCount++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {
        }

    }

    /**
     * Format strings for setCSSRule; the value goes before !important, so TEXTALIGN with Justify
     * gives text-align: Justify!important.
     */
    private static String FONT = "font-family: %s!important";
    private static String TEXTALIGN = "text-align: %s!important";

    /**
     * Skips the first event. Default stores null and reloads the chapter after 100 ms; any other
     * label is stored and injected as a text-align rule on every element.
     */
    public class TextAlignSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> spinner, View container,
                                   int position, long id) {

            if (alignCount != 0) {
                String align = mTextAlignList.get(position);
                if (align.equals("Default")) {
                    align = null;
                    mSharedPrefernces.setTextAlignSetting(mBookItem.getId(), align);
                    mReloadHandler.reloadChapter(0, 100);
                } else {
                    mSharedPrefernces.setTextAlignSetting(mBookItem.getId(), align);
                    if (reader.manager.getReaderMode() == READER_LANDSCAPE_PAGE_MODE
                            || reader.manager.getReaderMode() == READER_PORTRAIT_PAGE_MODE) {

                        // Page modes and other modes run the same script, so a named alignment
                        // applies without a reload in every mode.
                        JavaScriptInterface.loadJavascript("setCSSRule('*','"
                                        + String.format(TEXTALIGN, align) + "')",
                                reader.mWebViewFragment.mWebview);

                    } else {
                        JavaScriptInterface.loadJavascript("setCSSRule('*','"
                                        + String.format(TEXTALIGN, align) + "')",
                                reader.mWebViewFragment.mWebview);
                    }
                }
            }
            alignCount++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {
        }

    }

    /**
     * Its constructor creates and fills the outer mProgressHashMap, which is why the window's
     * constructor builds it before any brightness call. The reader field here refers to the same
     * activity as the outer one.
     */
    class SeekBarChangeListener implements OnSeekBarChangeListener {
        int progress;
        EPUPReader reader;

        public SeekBarChangeListener(EPUPReader epubReader) {
            this.reader = epubReader;
            mProgressHashMap = new HashMap<Integer, Float>();
            setBrightnessProgress();
        }

        private void saveBrightness(int brightness) {
            mSharedPrefernces.setReaderBrightness(brightness);
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Applies the current step as soon as a drag begins.
            setWindowBrightness(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Also runs for setProgress changes made in code, since fromUser is not checked. Each
         * change posts a 5 ms delayed message on a new Handler, which applies and stores the
         * progress captured for that change.
         */
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress,
                                      boolean fromUser) {

            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setWindowBrightness(progress);
                    saveBrightness(progress);
                }
            };
            handler.sendEmptyMessageDelayed(0, 5);
        }
    }

    /**
     * progress must be a key of mProgressHashMap, 0 to 20; for a missing key get returns null, and
     * unboxing it into the float screenBrightness throws.
     */
    private void setWindowBrightness(int progress) {

        // The window's attributes are fetched, changed and set back, since setAttributes is what
        // applies the new brightness.
        LayoutParams params = reader.getWindow().getAttributes();
        params.screenBrightness = mProgressHashMap.get(progress);
        reader.getWindow().setAttributes(params);

    }

    /**
     * Each step adds 0.05 from 0.05 at step 0, so step 10 is 0.55; steps 18 and 19 both give 0.95
     * and step 20 gives 1.0. The lowest step stays above 0, the darkest value screenBrightness
     * takes.
     */
    public void setBrightnessProgress() {

        mProgressHashMap.put(0, 0.05f);
        mProgressHashMap.put(1, 0.1f);
        mProgressHashMap.put(2, 0.15f);
        mProgressHashMap.put(3, 0.2f);
        mProgressHashMap.put(4, 0.25f);
        mProgressHashMap.put(5, 0.3f);
        mProgressHashMap.put(6, 0.35f);
        mProgressHashMap.put(7, 0.40f);
        mProgressHashMap.put(8, 0.45f);
        mProgressHashMap.put(9, 0.50f);
        mProgressHashMap.put(10, 0.55f);
        mProgressHashMap.put(11, 0.60f);
        mProgressHashMap.put(12, 0.65f);
        mProgressHashMap.put(13, 0.70f);
        mProgressHashMap.put(14, 0.75f);
        mProgressHashMap.put(15, 0.80f);
        mProgressHashMap.put(16, 0.85f);
        mProgressHashMap.put(17, 0.90f);
        mProgressHashMap.put(18, 0.95f);
        mProgressHashMap.put(19, 0.95f);
        mProgressHashMap.put(20, 1.0f);

    }

    /**
     * Theme values are stored under reader_theme, set as icon tags and passed as text to the page
     * scripts.
     */
    private static final int THEME_BLACKBG_WHITETEXT = 2;
    private static final int THEME_WHITEBG_BLACKTEXT = 0;
    private static final int THEME_SEPIA = 1;
    /**
     * Reader mode and navigation values given to and compared with reader.manager.
     */
    private static final int READER_LANDSCAPE_PAGE_MODE = 3;
    private static final int READER_PORTRAIT_PAGE_MODE = 2;
    private static final int READER_CONTINOUS_MODE = 1;
    private static final int READER_V_NAVIGATION = 1;
    private static final int READER_H_NAVIGATION = 2;
    private static final int READER_H_DOUBLE_NAVIGATION = 3;
    /**
     * Dialog id passed to reader.removeDialog before each reader reinitialization.
     */
    private static final int ALERT_EPUB_SETTING_AUTOCHECK = 3;

}
