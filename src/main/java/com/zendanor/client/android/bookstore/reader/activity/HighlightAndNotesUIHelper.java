/*
 * Runs two popup windows over the EPUB reader's web view: a color palette for a highlight, and a
 * note editor with its own palette and a Save button. Clicks from both palettes land in one
 * onClick, which builds Hilite JavaScript calls for the page and repeats each change through the
 * web view's own highlight methods. Both palettes write the chosen index and color code into
 * selected_highlight_color and highlight_color on the web view, and the Save handler reads those
 * back to update the stored EpubSelectionItem through reader.manager. The views are inflated once
 * in the constructor. colorPopupMenu and openNoteWindow look up and wire the palette icons each
 * time a window opens, so the color helpers need that wiring to have run first. Record ids are
 * recovered from a class id by removing "dt" and parsing what is left.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Acts as the single click listener for every icon in both palettes, so a new icon needs its own
 * branch in onClick keyed on its view id.
 */
public class HighlightAndNotesUIHelper implements OnClickListener {

	/**
	 * Highlight palette icons, looked up from settingsView in colorPopupMenu;
	 * setSelectedHighlightColor repaints them and so needs that lookup done first.
	 */
	private ImageView color1;
	private ImageView color2;
	private ImageView color3;
	private ImageView color4;
	private ImageView color5;
	private ImageView hilight_underline;
	private ImageView hilight_nocolor;
	private ImageView hilight_addnote;
	/**
	 * Trimmed text of the note editor, captured when Save is pressed.
	 */
	private String mNotes;

	/**
	 * Note palette icons, bound in openNoteWindow; setSelectedNoteColor repaints them and so needs
	 * that binding done first.
	 */
	private ImageView note_color1;
	private ImageView note_color2;
	private ImageView note_color3;
	private ImageView note_color4;
	private ImageView note_color5;
	private ImageView note_underline;
	private ImageView note_delete;
	/**
	 * Editor for the note text; openNoteWindow clears it on each open and noteDisplay refills it
	 * for an existing note.
	 */
	private EditText note_txt;

	/**
	 * These are held statically, so building a new helper replaces the windows of any earlier one;
	 * popupWindow hosts the note editor and settingsWindow the highlight palette.
	 */
	private static NotePopupWindow popupWindow;
	private static NotePopupWindow settingsWindow;
	private View settingsView;
	private View popupView;
	/**
	 * device_width sets the horizontal offset of both windows, as a quarter of its value.
	 */
	private int device_height;
	private int device_width;

	private InputMethodManager inputMethodManager;

	private Spinner spinner;
	/**
	 * Class id of the existing highlight that the palette was last opened for.
	 */
	private String highlightId;
	/**
	 * Record loaded for the current highlight or note; Save edits this object and writes it back
	 * through updateEpubSelection.
	 */
	private EpubSelectionItem item;
	public boolean isEnable = false;
	/**
	 * True only while the note editor was reached from the palette's add-note icon; Save resets it
	 * in every branch where it was true.
	 */
	private boolean isOpenedByHighlight = false;

	EPUPReader reader;

	/**
	 * Inflates both popup layouts immediately, so the windows exist before any show call.
	 */
	public HighlightAndNotesUIHelper(EPUPReader reader) {
		this.reader = reader;
		createPopUpView();
	}

	/**
	 * Dispatches on the clicked view id. Palette colors 1 to 5 and underline first mark the icon,
	 * which also sets highlight_color, then send Hilite.updateHighlight to the page and call
	 * updateHighlight on the web view. The remove and add-note icons close the palette. Note
	 * palette icons only change the selected note color, which takes effect at Save.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.hilight_color1) {
			setSelectedHighlightColor(1);
			String highlight = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code1 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			// For colors 1 to 5, highlight_color was just set to the same color code that went to
			// the page, so the page and the web view receive one value.
			reader.mWebViewFragment.mWebview
					.updateHighlight(
							reader.mWebViewFragment.mWebview.highlight_class,
							reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color2) {
			setSelectedHighlightColor(2);
			String highlight = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code2 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview
					.updateHighlight(
							reader.mWebViewFragment.mWebview.highlight_class,
							reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color3) {
			setSelectedHighlightColor(3);
			String highlight = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code3 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview
					.updateHighlight(
							reader.mWebViewFragment.mWebview.highlight_class,
							reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color4) {
			setSelectedHighlightColor(4);
			String highlight = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code4 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview
					.updateHighlight(
							reader.mWebViewFragment.mWebview.highlight_class,
							reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_color5) {
			setSelectedHighlightColor(5);
			String highlight = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ reader.mWebViewFragment.mWebview.color_code5 + "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview
					.updateHighlight(
							reader.mWebViewFragment.mWebview.highlight_class,
							reader.mWebViewFragment.mWebview.highlight_color);
		} else if (v.getId() == R.id.hilight_underline) {
			// Underline is index 6; the page and the web view get the literal "underline" rather
			// than color_underline.
			setSelectedHighlightColor(6);
			String highlight = "javascript:Hilite.updateHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "','"
					+ "underline" + "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					"underline");
		} else if (v.getId() == R.id.hilight_nocolor) {
			// The mark is removed from the page first; the web view's own record is removed only
			// when a current class id exists.
			String highlight = "javascript:Hilite.removeHighlight('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			if (reader.mWebViewFragment.mWebview.highlight_class != null) {
				reader.mWebViewFragment.mWebview
						.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
			}
			settingsWindow.dismiss();
		} else if (v.getId() == R.id.hilight_addnote) {
			// The palette closes before the note editor opens on the same class id, so only one
			// window shows at a time.
			settingsWindow.dismiss();
			noteDisplay(reader.mWebViewFragment.mWebview.highlight_class);
			// The Save handler reads this later to decide whether the highlight becomes a note. It
			// is set after noteDisplay, which opens the window and clears it.
			isOpenedByHighlight = true;
		} else if (v.getId() == R.id.note_color1) {
			// These only repaint the note icons and set highlight_color; nothing reaches the page
			// until Save.
			setSelectedNoteColor(1);
		} else if (v.getId() == R.id.note_color2) {
			setSelectedNoteColor(2);
		} else if (v.getId() == R.id.note_color3) {
			setSelectedNoteColor(3);
		} else if (v.getId() == R.id.note_color4) {
			setSelectedNoteColor(4);
		} else if (v.getId() == R.id.note_color5) {
			setSelectedNoteColor(5);
		} else if (v.getId() == R.id.note_underline) {
			setSelectedNoteColor(6);
		} else if (v.getId() == R.id.note_nocolor) {

			// Deleting from the note editor removes the note from the page and its record from the
			// web view, then closes the editor without running Save.
			Logger.debug(getClass(),
					"Note delete id is"
							+ reader.mWebViewFragment.mWebview.highlight_class);

			String highlight = "javascript:Hilite.removeNote('"
					+ reader.mWebViewFragment.mWebview.highlight_class + "');";

			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview
					.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
			popupWindow.dismiss();

		}
	}

	/**
	 * Opens the highlight palette. A null selectionid means a fresh selection, preselected with
	 * the web view's last selected index. Otherwise the id names an existing highlight whose
	 * stored color is preselected. Icons are looked up and listeners set on every call, before
	 * either setSelectedHighlightColor call needs them.
	 */
	public void colorPopupMenu(String selectionid) {

		color1 = (ImageView) settingsView.findViewById(R.id.hilight_color1);
		color1.setOnClickListener(this);

		color2 = (ImageView) settingsView.findViewById(R.id.hilight_color2);
		color2.setOnClickListener(this);

		color3 = (ImageView) settingsView.findViewById(R.id.hilight_color3);
		color3.setOnClickListener(this);

		color4 = (ImageView) settingsView.findViewById(R.id.hilight_color4);
		color4.setOnClickListener(this);

		color5 = (ImageView) settingsView.findViewById(R.id.hilight_color5);
		color5.setOnClickListener(this);

		hilight_underline = (ImageView) settingsView
				.findViewById(R.id.hilight_underline);
		hilight_underline.setOnClickListener(this);

		hilight_nocolor = (ImageView) settingsView.findViewById(R.id.hilight_nocolor);
		hilight_nocolor.setOnClickListener(this);

		hilight_addnote = (ImageView) settingsView.findViewById(R.id.hilight_addnote);
		hilight_addnote.setOnClickListener(this);

		settingsWindow.setFocusable(true);
		settingsWindow.setBackgroundDrawable(new BitmapDrawable());

		if (selectionid == null) {
			// The x offset is a quarter of device_width, so a width of 1080 gives 540 / 2 = 270;
			// the y offset is 100.
			int x = (device_width / 2) / 2;
			setSelectedHighlightColor(reader.mWebViewFragment.mWebview.selected_highlight_color);

			settingsWindow.showAtLocation(settingsView, Gravity.TOP, x, 100);
		} else {

			// Existing highlight: make it the current class on the web view, load its record by
			// numeric id and preselect its stored color, or color 1 as noteDisplay does.
			highlightId = selectionid;
			reader.mWebViewFragment.mWebview.highlight_class = highlightId;
			// When the class id is not "dt" followed by an integer, getHighlightNoteId returns
			// null and null is passed to this lookup.
			item = reader.manager.getEpubSelectionItem(getHighlightNoteId(highlightId));

			setSelectedHighlightColor(item != null && item.getSelectionColor() != null ? getColorCodeIndex(item.getSelectionColor()) : 1);
			int x = (device_width / 2) / 2;

			settingsWindow.showAtLocation(settingsView, Gravity.TOP, x, 100);
		}

	}

	/**
	 * Opens the note editor. A null selectionid starts a new note in the last selected color;
	 * otherwise the stored record supplies the text and color. It then sets a new Save listener
	 * that captures this selectionid and replaces the one set by any earlier call.
	 */
	public void noteDisplay(final String selectionid) {
		Logger.debug(getClass(), "selection id is " + selectionid);
		isOpenedByHighlight = false;
		// openNoteWindow clears the text field, so it must run before the stored note text is set
		// below.
		popupWindow.openNoteWindow(selectionid);
		if (selectionid == null) {
			setSelectedNoteColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
		} else {
			Integer selectionId = null;
			// Same parsing as getHighlightNoteId: "dt17" becomes 17, while a value that still has
			// other characters leaves selectionId null.
			String note_id = selectionid.replace("dt", "");
			// The web view's current class is set here, so delete and Save act on this note.
			reader.mWebViewFragment.mWebview.highlight_class = selectionid;
			try {
				selectionId = Integer.parseInt(note_id);
			} catch (NumberFormatException nfe) {
			}

			item = reader.manager.getEpubSelectionItem(selectionId);
			if (item != null) {
				note_txt.setText(item.getSelectionNotes());

				String colorCode = item.getSelectionColor();
				if (colorCode != null) {
					// A stored color that matches none of the known codes falls back to index 1
					// inside getColorCodeIndex.
					setSelectedNoteColor(getColorCodeIndex(colorCode));
				} else {
					setSelectedNoteColor(1);
				}
			} else {
				setSelectedNoteColor(1);
			}
		}

		Button btnSave = (Button) popupView.findViewById(R.id.save);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text is trimmed, so an editor holding only spaces counts as empty.
				mNotes = note_txt.getText().toString().trim();
				// A new selection becomes a note when text was entered and a plain highlight when
				// the text is empty.
				if (selectionid == null) {
					if (mNotes.length() > 0 && !mNotes.equals("")) {
						Logger.debug(getClass(), "Inside note creation for first time ");
						reader.mWebViewFragment.mWebview.makeNote(mNotes);
					} else {
						Logger.debug(getClass(), "creating highlight for first time ");
						reader.mWebViewFragment.mWebview.makeHilight();
					}

				} else {

					// For an existing record, the text and the current highlight_color are written
					// to the item, and then one of four branches picks the stored type and the
					// page update.
					if (item != null) {
						item.setSelectionNotes(mNotes);
						// Repaints the note palette to match highlight_color. An unknown code maps
						// to index 1, which resets highlight_color to color_code1 before the next
						// line stores it.
						setSelectedNoteColor(getColorCodeIndex(reader.mWebViewFragment.mWebview.highlight_color));
						item.setSelectionColor(reader.mWebViewFragment.mWebview.highlight_color);

						// Only records already known to the server, with a server id above 0, get
						// the updated flag cleared; local records keep theirs.
						if (item.getServerId() > 0) {
							item.setUpdated(false);
						}
						// Reached from the palette with text entered: the highlight is stored as
						// type 2, and on the page the highlight mark is replaced by a note mark
						// rebuilt from the stored range.
						if (isOpenedByHighlight && mNotes.length() > 0) {
							item.setSelectionType(2);
							reader.manager.updateEpubSelection(item);

							String highlight = "Hilite.removeHighlight('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "');";
							JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);

							String applyHighlight = "Hilite.applyNoteFromXpath('"
									+ item.getSelectionRange() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_class
									+ "','" + item.getSelectionColor() + "');";
							JavaScriptInterface.loadJavascript(applyHighlight, reader.mWebViewFragment.mWebview);
							isOpenedByHighlight = false;
						} else if (isOpenedByHighlight && mNotes.length() == 0) {
							item.setSelectionType(1);
							reader.manager.updateEpubSelection(item);

							String highlight = "Hilite.updateHighlight('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "','"
									+ item.getSelectionColor() + "');";
							JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);
							isOpenedByHighlight = false;
						} else if (!isOpenedByHighlight && mNotes.length() == 0) {
							item.setSelectionType(1);
							reader.manager.updateEpubSelection(item);

							String highlight = "Hilite.removeNote('"
									+ reader.mWebViewFragment.mWebview.highlight_class + "');";
							JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);

							String applyHighlight = "Hilite.applyHighlightFromXpath('"
									+ item.getSelectionRange() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_class
									+ "','" + item.getSelectionColor() + "');";

							JavaScriptInterface.loadJavascript(applyHighlight, reader.mWebViewFragment.mWebview);
							isOpenedByHighlight = false;
						}

						else {
							// Editing a note that still has text: it is stored as type 2, and the
							// page note, keyed by the item's page tag, takes the current color.
							item.setSelectionType(2);
							reader.manager.updateEpubSelection(item);
							String note = "Hilite.updateNote('"
									+ item.getPageTag() + "','"
									+ reader.mWebViewFragment.mWebview.highlight_color + "');";
							JavaScriptInterface.loadJavascript(note, reader.mWebViewFragment.mWebview);
						}
					}
				}
				// The editor closes after every Save, including when item is null and nothing was
				// stored.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Maps a palette index to a color code: 1 to 5 take color_code1 to color_code5, and 6 takes
	 * color_underline. It stores both the index and the code on the web view and gives only the
	 * chosen icon its selected background. Any other index changes nothing.
	 */
	private void setSelectedNoteColor(int color) {
		switch (color) {

		case 1:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
			note_color1.setBackgroundResource(R.drawable.highlights_color1_selected);
			note_color2.setBackgroundResource(R.drawable.highlights_color2);
			note_color3.setBackgroundResource(R.drawable.highlights_color3);
			note_color4.setBackgroundResource(R.drawable.highlights_color4);
			note_color5.setBackgroundResource(R.drawable.highlights_color5);
			note_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 2:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
			note_color1.setBackgroundResource(R.drawable.highlights_color1);
			note_color2.setBackgroundResource(R.drawable.highlights_color2_selected);
			note_color3.setBackgroundResource(R.drawable.highlights_color3);
			note_color4.setBackgroundResource(R.drawable.highlights_color4);
			note_color5.setBackgroundResource(R.drawable.highlights_color5);
			note_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 3:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
			note_color1.setBackgroundResource(R.drawable.highlights_color1);
			note_color2.setBackgroundResource(R.drawable.highlights_color2);
			note_color3.setBackgroundResource(R.drawable.highlights_color3_selected);
			note_color4.setBackgroundResource(R.drawable.highlights_color4);
			note_color5.setBackgroundResource(R.drawable.highlights_color5);
			note_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 4:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
			note_color1.setBackgroundResource(R.drawable.highlights_color1);
			note_color2.setBackgroundResource(R.drawable.highlights_color2);
			note_color3.setBackgroundResource(R.drawable.highlights_color3);
			note_color4.setBackgroundResource(R.drawable.highlights_color4_selected);
			note_color5.setBackgroundResource(R.drawable.highlights_color5);
			note_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 5:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
			note_color1.setBackgroundResource(R.drawable.highlights_color1);
			note_color2.setBackgroundResource(R.drawable.highlights_color2);
			note_color3.setBackgroundResource(R.drawable.highlights_color3);
			note_color4.setBackgroundResource(R.drawable.highlights_color4);
			note_color5.setBackgroundResource(R.drawable.highlights_color5_selected);
			note_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 6:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
			note_color1.setBackgroundResource(R.drawable.highlights_color1);
			note_color2.setBackgroundResource(R.drawable.highlights_color2);
			note_color3.setBackgroundResource(R.drawable.highlights_color3);
			note_color4.setBackgroundResource(R.drawable.highlights_color4);
			note_color5.setBackgroundResource(R.drawable.highlights_color5);
			note_underline.setBackgroundResource(R.drawable.underline_selected);
			break;
		}
	}

	/**
	 * Reverse of the index mapping: it returns the first index from 1 to 6 whose color code equals
	 * color_code, and 1 when none match. equals is called on color_code, so the argument must not
	 * be null.
	 */
	private int getColorCodeIndex(String color_code) {
		int i = 1;
		if (color_code.equals(reader.mWebViewFragment.mWebview.color_code1)) {
			i = 1;
		}

		else if (color_code
				.equals(reader.mWebViewFragment.mWebview.color_code2)) {
			i = 2;
		}

		else if (color_code
				.equals(reader.mWebViewFragment.mWebview.color_code3)) {
			i = 3;
		}

		else if (color_code
				.equals(reader.mWebViewFragment.mWebview.color_code4)) {
			i = 4;
		}

		else if (color_code
				.equals(reader.mWebViewFragment.mWebview.color_code5)) {
			i = 5;
		}

		else if (color_code
				.equals(reader.mWebViewFragment.mWebview.color_underline)) {
			i = 6;
		}
		return i;
	}

	/**
	 * Closes whichever of the two windows is open; the null checks cover a call made before any
	 * helper has built the windows.
	 */
	public void closeHighlightPopWindow() {
		// Either window may not be showing.
		if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Turns a class id into a record id by removing every "dt" and parsing the rest: "dt42" gives
	 * 42, and anything that is not then an integer gives null.
	 */
	public static Integer getHighlightNoteId(String javascriptClassId) {
		Integer id = null;
		try {
			String note_id = javascriptClassId.replace("dt", "");
			id = Integer.parseInt(note_id);
		} catch (NumberFormatException nfe) {
		}
		return id;
	}

	/**
	 * Used when the note editor should take over from the palette for a class id; the palette is
	 * dismissed only if it is showing.
	 */
	public void closeSettingWindowandOpenNoteWindow(String classId) {
		if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		}
		noteDisplay(classId);
	}

	/**
	 * Inflates the note editor and palette layouts and wraps each in a NotePopupWindow. The editor
	 * window is focusable and touchable outside, has a transparent background and asks for the
	 * keyboard to show. The palette's focus and background are set in colorPopupMenu instead.
	 */
	private void createPopUpView() {
		LayoutInflater layoutInflater = LayoutInflater
				.from(reader);
		popupView = layoutInflater.inflate(R.layout.note_popup, null, false);
		popupWindow = new NotePopupWindow(popupView, reader);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.update();
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// With outside touch enabled, a tap outside arrives as ACTION_OUTSIDE. It closes the
		// editor and consumes the event.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		settingsView = layoutInflater.inflate(R.layout.highlight_colors, null);
		settingsWindow = new NotePopupWindow(settingsView, reader);

	}

	/**
	 * PopupWindow sized to wrap its content, with the app font and a shared animation style
	 * applied; used for both the palette and the note editor.
	 */
	class NotePopupWindow extends PopupWindow implements OnDismissListener {

		public String selectionID;

		private EPUPReader reader;

		public NotePopupWindow(View v, EPUPReader reader) {
			super(v);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			update();
			FontHelper.applyFont(reader, v, "fonts/ClearSans-Regular.ttf");
			setAnimationStyle(R.style.note_popup_animation);
			this.reader = reader;

		}

		@Override
		public void onDismiss() {
		}

		/**
		 * Binds the note palette icons and the text field, clears and focuses the field, shows the
		 * editor, and hides reader chrome. It always shows popupWindow rather than this instance,
		 * so calling it on either window opens the note editor.
		 */
		private void openNoteWindow(String selectionId) {

			note_color1 = (ImageView) popupView.findViewById(R.id.note_color1);
			note_color1.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color2 = (ImageView) popupView.findViewById(R.id.note_color2);
			note_color2.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color3 = (ImageView) popupView.findViewById(R.id.note_color3);
			note_color3.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color4 = (ImageView) popupView.findViewById(R.id.note_color4);
			note_color4.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color5 = (ImageView) popupView.findViewById(R.id.note_color5);
			note_color5.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_underline = (ImageView) popupView.findViewById(R.id.note_underline);
			note_underline.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_delete = (ImageView) popupView.findViewById(R.id.note_nocolor);
			note_delete.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_txt = (EditText) popupView.findViewById(R.id.note_txt);
			setFocusChangeListener(note_txt);

			// The field is cleared on every open; noteDisplay fills it afterwards for an existing
			// note.
			note_txt.setText("");
			note_txt.setFocusable(true);
			note_txt.requestFocus();

			// Uses the same quarter-width x offset as the palette, but a y offset of 30.
			int x = (device_width / 2) / 2;
			popupWindow.showAtLocation(popupView, Gravity.TOP, x, 30);
			// Once the window is showing it is set to resize for the keyboard; the focus listener
			// then switches keyboard visibility as the field gains or loses focus.
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// When the hasKitkat check fails, the action bar is hidden. When it passes, the system
			// UI is hidden only for a new selection, after the goto dialog is closed if it is
			// showing.
			if (!SDKBuildUtil.hasKitkat()) {
				reader.hideActionBarWithActionMode();
			} else {
				if (selectionId == null) {
					if (reader.gotoDialog != null && reader.gotoDialog.isShowing())
						reader.dismissDialog(3);
					reader.hideSystemUI();

				}
			}
		}

	}

	/**
	 * Ties keyboard visibility to the editor's focus: gaining focus asks for the keyboard always
	 * visible and losing focus asks for it always hidden.
	 */
	private void setFocusChangeListener(EditText note_txt) {
		note_txt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					popupWindow
							.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} else {
					popupWindow
							.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}

			}
		});

	}

	/**
	 * Counterpart of setSelectedNoteColor with the same index mapping, but it repaints the
	 * highlight palette icons. Because it writes highlight_color, onClick calls it before passing
	 * that field to the web view's updateHighlight.
	 */
	private void setSelectedHighlightColor(final int color) {
		switch (color) {

		case 1:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 1;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code1;
			color1.setBackgroundResource(R.drawable.highlights_color1_selected);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 2:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 2;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code2;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2_selected);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 3:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 3;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code3;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3_selected);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 4:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 4;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code4;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4_selected);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 5:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 5;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_code5;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5_selected);
			hilight_underline.setBackgroundResource(R.drawable.underline);
			break;
		case 6:
			reader.mWebViewFragment.mWebview.selected_highlight_color = 6;
			reader.mWebViewFragment.mWebview.highlight_color = reader.mWebViewFragment.mWebview.color_underline;
			color1.setBackgroundResource(R.drawable.highlights_color1);
			color2.setBackgroundResource(R.drawable.highlights_color2);
			color3.setBackgroundResource(R.drawable.highlights_color3);
			color4.setBackgroundResource(R.drawable.highlights_color4);
			color5.setBackgroundResource(R.drawable.highlights_color5);
			hilight_underline
					.setBackgroundResource(R.drawable.underline_selected);
			break;
		}
	}
}
