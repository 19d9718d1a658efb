/*
 * Drives the two popups an EPUB reader shows for a text selection: a color strip for highlights
 * and a note editor with its own color strip and Save button. Taps reach this helper's single
 * onClick, which branches on the view id, updates the color state held on the reader's web view
 * and sends Hilite script calls to that web view, while saved items are written through
 * reader.manager. Both popups are static fields built in the constructor, so the most recently
 * constructed helper replaces them for every instance. colorPopupMenu and noteDisplay must run
 * before their popup's color buttons are used, because they bind the image views that the color
 * selectors restyle.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Serves as the click listener for the color, underline, remove and add-note buttons of both
 * popups; onClick tells them apart only by view id, while the Save button gets its own listener in
 * noteDisplay.
 */
public class HighlightAndNotesUIHelper implements View.OnClickListener {
	
	/**
	 * Inflated highlight_colors layout used as the content of settingsWindow; colorPopupMenu looks
	 * up the highlight buttons inside it.
	 */
	private View colorsView;
	/**
	 * Highlight strip buttons, null until colorPopupMenu binds them; setSelectedHighlightColor
	 * dereferences them, so it must not run before that binding.
	 */
	private ImageView hilight_nocolor, hilight_addnote,hilight_underline,
			color1, color2, color3, color4, color5;
	/**
	 * Note editor buttons, looked up again from popupView by openNoteWindow each time the editor
	 * opens.
	 */
	private ImageView note_color1, note_color2, note_color3, note_color4, note_color5,
			note_underline,note_delete;
	
	

	private Spinner spinner;
	private EditText note_txt;
	/**
	 * Trimmed note text, read from note_txt when Save is tapped.
	 */
	private String mNotes;
	private String highlightId;
	/**
	 * Stored selection loaded by colorPopupMenu or noteDisplay; the Save listener reads this field
	 * at click time, so any later load replaces the item that a pending Save will edit.
	 */
	private EpubSelectionItem item;
	/**
	 * Static and shared by all instances; each constructor call replaces it through
	 * createPopUpView.
	 */
	private static NotePopupWindow popupWindow;
	public boolean isEnable=false;
	private static NotePopupWindow settingsWindow;
 
	private InputMethodManager inputMethodManager;
	/**
	 * Only device_width is read, to place both popups at a quarter of its value from the left.
	 */
	private int device_width,device_height;
	/**
	 * Inflated note_popup layout used as the content of popupWindow; the Save button, text field
	 * and note color buttons are found in it.
	 */
	private View popupView;
	/**
	 * True when the editor was opened through the highlight strip's add-note button; Save uses it
	 * to choose how to rewrite the page, and three of its four branches reset it to false.
	 */
	private boolean isOpenedByHighlight=false;
	EPUPReader reader;
	/**
	 * Both popups are built right away, with reader serving as the context for inflating their
	 * layouts.
	 */
	public HighlightAndNotesUIHelper(EPUPReader epupReader){
		this.reader=epupReader;
		createPopUpView();
	}
	/**
	 * Highlight color taps leave settingsWindow open so another color can be tried, while remove
	 * and add-note dismiss it; note color taps only change the selected color, and nothing is
	 * stored until Save.
	 */
	@Override
	public void onClick(View v) {
		String highlight;
		if (v.getId() == R.id.hilight_color1) {
			// Must precede the Java-side update below, which passes highlight_color, the field
			// this call has just set to color_code1.
			setSelectedHighlightColor(1);
			highlight = "javascript:Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
					+ "','" + reader.mWebViewFragment.mWebview.color_code1 + "');";

			// The page is updated through the script URL first, then the web view's own
			// updateHighlight receives the same class and color.
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);

		} else if (v.getId() == R.id.hilight_color2) {
			setSelectedHighlightColor(2);
			highlight = "javascript:Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
					+ "','" + reader.mWebViewFragment.mWebview.color_code2 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);

		} else if (v.getId() == R.id.hilight_color3) {
			setSelectedHighlightColor(3);
			highlight = "javascript:Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
					+ "','" + reader.mWebViewFragment.mWebview.color_code3 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);

		} else if (v.getId() == R.id.hilight_color4) {
			setSelectedHighlightColor(4);
			highlight = "javascript:Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
					+ "','" + reader.mWebViewFragment.mWebview.color_code4 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);

		} else if (v.getId() == R.id.hilight_color5) {
			setSelectedHighlightColor(5);
			highlight = "javascript:Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
					+ "','" + reader.mWebViewFragment.mWebview.color_code5 + "');";

			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,
					reader.mWebViewFragment.mWebview.highlight_color);
		}else if (v.getId() == R.id.hilight_underline) {
			// Index 6 sets highlight_color to color_underline, yet both the script and
			// updateHighlight are given the literal "underline".
			setSelectedHighlightColor(6);
			highlight = "javascript:Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
					+ "','underline');";

			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			reader.mWebViewFragment.mWebview.updateHighlight(
					reader.mWebViewFragment.mWebview.highlight_class,"underline");
		}

		else if (v.getId() == R.id.hilight_nocolor) {
			// The removal script is sent in every case, but the Java-side removal below runs only
			// when highlight_class is non-null.
			highlight = "javascript:Hilite.removeHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
					+ "');";
			reader.mWebViewFragment.mWebview.loadUrl(highlight);
			 
			if(reader.mWebViewFragment.mWebview.highlight_class!=null)
				reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);

			settingsWindow.dismiss();
		} else if (v.getId() == R.id.hilight_addnote) {
			// Passing the current highlight_class makes noteDisplay load that highlight's stored
			// item and prefill its text and color.
			settingsWindow.dismiss();
			noteDisplay(reader.mWebViewFragment.mWebview.highlight_class);
			isOpenedByHighlight=true;
		}
		else if (v.getId() == R.id.note_color1) {
			// Each note color tap stores the index and color code on the web view; Save later
			// reads highlight_color from there.
			setSelectedNoteColor(1);

		} else if (v.getId() == R.id.note_color2) {
			setSelectedNoteColor(2);

		} else if (v.getId() == R.id.note_color3) {
			setSelectedNoteColor(3);

		} else if (v.getId() == R.id.note_color4) {
			setSelectedNoteColor(4);

		} else if (v.getId() == R.id.note_color5) {
			setSelectedNoteColor(5);

		}
		
		else if (v.getId() == R.id.note_underline) {
			setSelectedNoteColor(6);

		}
		else if(v.getId()==R.id.note_nocolor){
			// The delete button removes the note from the page and on the Java side, then closes
			// the editor without running the Save logic.
			Logger.debug(getClass() , "Note delete id is" +  reader.mWebViewFragment.mWebview.highlight_class);
			String remove = "javascript:Hilite.removeNote('"
				+ reader.mWebViewFragment.mWebview.highlight_class + "');";
		reader.mWebViewFragment.mWebview.loadUrl(remove);
		reader.mWebViewFragment.mWebview.removeHighlight(reader.mWebViewFragment.mWebview.highlight_class);
		popupWindow.dismiss();
	

	}

	}
	/**
	 * A null selectionid means a new selection that is not stored yet; otherwise it is a class id
	 * such as "dt12" of a stored one. The buttons are looked up and rebound on every call.
	 */
	public void  colorPopupMenu(String selectionid)
	{
	    
		 
		 color1=(ImageView)colorsView.findViewById(R.id.hilight_color1);
		 color1.setOnClickListener(this);
		 
		 color2=(ImageView)colorsView.findViewById(R.id.hilight_color2);
		 color2.setOnClickListener(this);
		 
		 color3=(ImageView)colorsView.findViewById(R.id.hilight_color3);
		 color3.setOnClickListener(this);
		 
		 color4=(ImageView)colorsView.findViewById(R.id.hilight_color4);
		 color4.setOnClickListener(this);
		 
		 color5=(ImageView)colorsView.findViewById(R.id.hilight_color5);
		 color5.setOnClickListener(this);
		 
		 hilight_underline=(ImageView)colorsView.findViewById(R.id.hilight_underline);
		 hilight_underline.setOnClickListener(this);
		
		 hilight_nocolor=(ImageView)colorsView.findViewById(R.id.hilight_nocolor);
		 hilight_nocolor.setOnClickListener(this);
		 
		 hilight_addnote=(ImageView)colorsView.findViewById(R.id.hilight_addnote);
		 hilight_addnote.setOnClickListener(this);
		 
		 settingsWindow.setFocusable(true);

		 settingsWindow.setBackgroundDrawable(new BitmapDrawable());
		
		 
		 /*
			 * check for highlight existence  return null when creating first time else highlight id
			 */
			if(selectionid==null){

		    		// A quarter of the width, e.g. 1080 gives 540 and then 270, with the strip 100
		    		// pixels below the top.
		    		int x = (device_width/2)/2;
		    		// A new selection preselects the color index the web view last recorded.
		    		setSelectedHighlightColor(reader.mWebViewFragment.mWebview.selected_highlight_color);
		   	 	 	settingsWindow.showAtLocation(
		   	 			colorsView, Gravity.TOP , x,100);

		}
		else{
            highlightId=selectionid;
            // Later onClick branches act on highlight_class, so it is pointed at this selection
            // before the strip appears.
            reader.mWebViewFragment.mWebview.highlight_class=highlightId;
			 // "dt12" becomes 12 for the lookup, and the stored color is mapped back to its
			 // button, with unknown codes falling back to index 1.
			 item=reader.manager.getEpubSelectionItem(getHighlightNoteId(highlightId));
            setSelectedHighlightColor(getColorCodeIndex(item.getSelectionColor()));

	    		int x = (device_width/2)/2;
		   	 	settingsWindow.showAtLocation(
		   	 				colorsView, Gravity.TOP, x,100);
			
		}
	    
		 
	}
	 
	/**
	 * Opens the note editor, prefills it for a stored selection and installs a Save listener bound
	 * to this selectionid.
	 */
	public void noteDisplay(final String selectionid){
		
		Logger.debug(getClass(), "selection id is " + selectionid);
		// Each opening starts as a note's; the highlight popup's Add note sets it after this call.
		isOpenedByHighlight=false;
		// openNoteWindow binds the note views and clears the text, so the prefill below has to
		// come after it or the text would be erased.
		popupWindow.openNoteWindow(selectionid);
		if (selectionid == null) {
			
			setSelectedNoteColor(reader.mWebViewFragment.mWebview.selected_highlight_color);

		}

		else {
			Integer highlightId=null;
			// Same parsing as getHighlightNoteId: a non-numeric id leaves highlightId null and the
			// lookup is made with null.
			String id=selectionid.replace("dt", "");
			reader.mWebViewFragment.mWebview.highlight_class=selectionid;
			try {
				highlightId=Integer.parseInt(id);
			}catch(NumberFormatException ne){
				
			}
			item = reader.manager
					.getEpubSelectionItem(highlightId);		
 		// A missing item, or one with no stored color, falls back to color 1.
 		if (item != null) {
				note_txt.setText(item.getSelectionNotes());
				String colorCode = item.getSelectionColor();
				if (colorCode != null) {
					setSelectedNoteColor(getColorCodeIndex(colorCode));
				} else {
					setSelectedNoteColor(1);
				}

			} else {
				setSelectedNoteColor(1);
			}
		}
		// setOnClickListener replaces the listener from the previous opening; the new one captures
		// this call's selectionid but reads item and isOpenedByHighlight when clicked.
		Button btnSave = (Button) popupView.findViewById(R.id.save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {
 				// Trimming makes whitespace-only input count as empty.
 				mNotes = note_txt.getText().toString().trim();
				// For a new selection, non-empty text creates a note and empty text creates a
				// plain highlight, both through the web view.
				if (selectionid == null) {
					if (mNotes.length() > 0 && !mNotes.equals("")) {
							Logger.debug(getClass(),
									"Inside note creation for first time ");
							reader.mWebViewFragment.mWebview.makeNote(mNotes);
						}
						else{
							Logger.debug(getClass(),
									"creating highlight for first time ");
							reader.mWebViewFragment.mWebview.makeHilight();	
						}
					
		 

				} else {
 					
					if (item != null) {
						item.setSelectionNotes(mNotes);
						// Maps highlight_color to an index and back, so a code that matches no
						// button becomes color_code1 before it is stored; for example, a code
						// equal to color_code4 stays color_code4.
						setSelectedNoteColor(getColorCodeIndex(reader.mWebViewFragment.mWebview.highlight_color));
                        item.setSelectionColor(reader.mWebViewFragment.mWebview.highlight_color);
						// Items with a server id above zero get setUpdated(false) before being
						// saved; ids of zero or below are left as they are.
						if(item.getServerId() >  0){
                            item.setUpdated(false);
                        }
						 // Opened from the highlight strip with text: the item becomes type 2, and
						 // the page's highlight markup is removed and reapplied as a note from the
						 // stored selection range and color.
						 if(isOpenedByHighlight && mNotes.length()>0){
                             item.setSelectionType(2);
                             reader.manager.updateEpubSelection(item);

                             // These scripts go through loadJavascript without the "javascript:"
                             // prefix that the loadUrl calls in onClick use.
                             String highlight = "Hilite.removeHighlight('"+ reader.mWebViewFragment.mWebview.highlight_class+ "');";
                             JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);

                             highlight = "Hilite.applyNoteFromXpath('"+item.getSelectionRange()+"','"+ reader.mWebViewFragment.mWebview.highlight_class+ "','"+item.getSelectionColor()+"');";
                             JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);

                             isOpenedByHighlight=false;
                         }
						 else if(isOpenedByHighlight && mNotes.length()==0) {
                             // Opened from the highlight strip with empty text: the item stays a
                             // type 1 highlight and is recolored on the page.
                             item.setSelectionType(1);
                             reader.manager.updateEpubSelection(item);
                             String highlight = "Hilite.updateHighlight('" + reader.mWebViewFragment.mWebview.highlight_class
                                     + "','" + item.getSelectionColor() + "');";
                             JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);
                             isOpenedByHighlight=false;
                         }
						 else if(!isOpenedByHighlight && mNotes.length()==0) {
                             // Opened as a note with empty text: the item drops to type 1, the
                             // note markup is removed and a highlight is reapplied from the stored
                             // range.
                             item.setSelectionType(1);
                             reader.manager.updateEpubSelection(item);
                             String removeNote = "Hilite.removeNote('" + reader.mWebViewFragment.mWebview.highlight_class + "');";
                             JavaScriptInterface.loadJavascript(removeNote,reader.mWebViewFragment.mWebview);
                             String highlight = "Hilite.applyHighlightFromXpath('"+item.getSelectionRange()+"','"+ reader.mWebViewFragment.mWebview.highlight_class+ "','"+item.getSelectionColor()+"');";
                             JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);
                             isOpenedByHighlight=false;
                         }
						else {
                             // Opened as a note with text: the item stays type 2 and the note is
                             // recolored, addressed by its page tag rather than highlight_class;
                             // isOpenedByHighlight is already false on this path.
                             item.setSelectionType(2);
                             reader.manager.updateEpubSelection(item);
                             String highlight = "Hilite.updateNote('" + item.getPageTag() + "','"+reader.mWebViewFragment.mWebview.highlight_color+"');";
                             JavaScriptInterface.loadJavascript(highlight, reader.mWebViewFragment.mWebview);

                         }
					
				}
 
			}
				// The editor closes whichever branch ran, including the new-selection path.
				popupWindow.dismiss();
 
			}
		});

}
	 /**
	  * Indexes 1 to 5 select color_code1 to color_code5 and 6 selects color_underline, giving only
	  * that button its selected drawable; any other index changes nothing. The note buttons must
	  * already be bound by openNoteWindow.
	  */
	 private void setSelectedNoteColor(int index){
		 switch (index) {
			case 1:
				reader.mWebViewFragment.mWebview.selected_highlight_color=1;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code1;
				note_color1
						.setBackgroundResource(R.drawable.highlights_color1_selected);
				note_color2
						.setBackgroundResource(R.drawable.highlights_color2);
				note_color3
						.setBackgroundResource(R.drawable.highlights_color3);
				note_color4
						.setBackgroundResource(R.drawable.highlights_color4);
				note_color5
						.setBackgroundResource(R.drawable.highlights_color5);
				note_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 2:
				reader.mWebViewFragment.mWebview.selected_highlight_color=2;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code2;
				note_color1
						.setBackgroundResource(R.drawable.highlights_color1);
				note_color2
						.setBackgroundResource(R.drawable.highlights_color2_selected);
				note_color3
						.setBackgroundResource(R.drawable.highlights_color3);
				note_color4
						.setBackgroundResource(R.drawable.highlights_color4);
				note_color5
						.setBackgroundResource(R.drawable.highlights_color5);
				note_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 3:
				reader.mWebViewFragment.mWebview.selected_highlight_color=3;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code3;
				note_color1
						.setBackgroundResource(R.drawable.highlights_color1);
				note_color2
						.setBackgroundResource(R.drawable.highlights_color2);
				note_color3
						.setBackgroundResource(R.drawable.highlights_color3_selected);
				note_color4
						.setBackgroundResource(R.drawable.highlights_color4);
				note_color5
						.setBackgroundResource(R.drawable.highlights_color5);
				note_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 4:
				reader.mWebViewFragment.mWebview.selected_highlight_color=4;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code4;
				note_color1
						.setBackgroundResource(R.drawable.highlights_color1);
				note_color2
						.setBackgroundResource(R.drawable.highlights_color2);
				note_color3
						.setBackgroundResource(R.drawable.highlights_color3);
				note_color4
						.setBackgroundResource(R.drawable.highlights_color4_selected);
				note_color5
						.setBackgroundResource(R.drawable.highlights_color5);
				note_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 5:
				reader.mWebViewFragment.mWebview.selected_highlight_color=5;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code5;
				note_color1
						.setBackgroundResource(R.drawable.highlights_color1);
				note_color2
						.setBackgroundResource(R.drawable.highlights_color2);
				note_color3
						.setBackgroundResource(R.drawable.highlights_color3);
				note_color4
						.setBackgroundResource(R.drawable.highlights_color4);
				note_color5
						.setBackgroundResource(R.drawable.highlights_color5_selected);
				note_underline
				.setBackgroundResource(R.drawable.underline);
				break;
				
			case 6:
				reader.mWebViewFragment.mWebview.selected_highlight_color=6;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_underline;
				note_color1
						.setBackgroundResource(R.drawable.highlights_color1);
				note_color2
						.setBackgroundResource(R.drawable.highlights_color2);
				note_color3
						.setBackgroundResource(R.drawable.highlights_color3);
				note_color4
						.setBackgroundResource(R.drawable.highlights_color4);
				note_color5
						.setBackgroundResource(R.drawable.highlights_color5);
				note_underline
				.setBackgroundResource(R.drawable.underline_selected);
				break;
				
			default:
				break;
			}
		 
	 }
	 /**
	  * The first matching code wins and anything unmatched yields 1; for example color_code3
	  * yields 3. A null code would throw on equals, which is why noteDisplay checks for null
	  * first.
	  */
	 private int getColorCodeIndex(String color_code){
		 
			int index=1;
			if(color_code.equals(reader.mWebViewFragment.mWebview.color_code1))
				index=1;
			else if(color_code.equals(reader.mWebViewFragment.mWebview.color_code2))
				index=2;
			else if(color_code.equals(reader.mWebViewFragment.mWebview.color_code3))
				index=3;
			else if(color_code.equals(reader.mWebViewFragment.mWebview.color_code4))
				index=4;
			else if(color_code.equals(reader.mWebViewFragment.mWebview.color_code5))
				index=5;
			else if(color_code.equals(reader.mWebViewFragment.mWebview.color_underline))
				index=6;
			return index;
		 
	 }
	
	/**
	 * Either popup may not be showing.
	 */
	public void closeHighlightPopWindow(){
		// Both windows are static and stay null until a helper has been constructed, so each is
		// checked before isShowing.
		if (settingsWindow != null && settingsWindow.isShowing()) {
			
			settingsWindow.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
		
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Every "dt" is stripped before parsing, so "dt12" gives 12 while "abc" gives null; callers
	 * receive null whenever the remainder is not an integer.
	 */
	public static Integer getHighlightNoteId(String javascriptClassId) {
		Integer highlightNoteId = null;
		try {
			String id = javascriptClassId.replace("dt", "");
			highlightNoteId = Integer.parseInt(id);
		} catch (NumberFormatException ne) {

		}
		return highlightNoteId;
	}

	
	/**
	 * noteDisplay resets isOpenedByHighlight to false, so a note editor opened this way saves
	 * through the branches for a note that was opened directly.
	 */
	public void closeSettingWindowandOpenNoteWindow(String classId) {
		if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		}
		noteDisplay(classId);
	}
	
	private void createPopUpView() {

		LayoutInflater inflater = LayoutInflater.from(reader);
			popupView = inflater.inflate(R.layout.note_popup, null, false);

		 popupWindow = new NotePopupWindow(popupView,reader);

		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

			popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(true);
	popupWindow.setTouchable(true);
		popupWindow.update();
		// The keyboard is requested when the editor shows; the focus listener and openNoteWindow
		// change this mode later.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	  // Outside touches reach this interceptor only because setOutsideTouchable(true) is set
	  // above. On ACTION_OUTSIDE the shared static popup is dismissed and kept for the next note.
	  popupWindow.setTouchInterceptor(new View.OnTouchListener() {
		
			 
			public boolean onTouch(View v, MotionEvent event) {
				boolean touch=false;
				if (event.getAction() ==MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					touch=true;
				}
				return touch;
	     	}
		});

		// settingsWindow gets no focus or background here; colorPopupMenu sets both on each call.
		colorsView = inflater.inflate(R.layout.highlight_colors, null);
		settingsWindow = new NotePopupWindow(colorsView,reader);

		}
	
	/**
	 * Shows the keyboard while the note text has focus and hides it otherwise; openNoteWindow
	 * registers it again on each opening, replacing the previous listener.
	 */
	private void setFocusChangeListener(EditText noteText){
		
	noteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				popupWindow.setSoftInputMode(
			              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);	
			}
				
			else{
				popupWindow.setSoftInputMode(
			              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
			}
			}
		});
		
		
	}
	
	 /**
	  * Same mapping as setSelectedNoteColor but for the highlight strip's buttons; both write the
	  * same web view fields, so whichever ran last decides the color that is used.
	  */
	 private void setSelectedHighlightColor(int index){
		 switch (index) {
			case 1:
				reader.mWebViewFragment.mWebview.selected_highlight_color=1;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code1;
				color1
						.setBackgroundResource(R.drawable.highlights_color1_selected);
				color2
						.setBackgroundResource(R.drawable.highlights_color2);
				color3
						.setBackgroundResource(R.drawable.highlights_color3);
				color4
						.setBackgroundResource(R.drawable.highlights_color4);
				color5
						.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 2:
				reader.mWebViewFragment.mWebview.selected_highlight_color=2;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code2;
				color1
						.setBackgroundResource(R.drawable.highlights_color1);
				color2
						.setBackgroundResource(R.drawable.highlights_color2_selected);
				color3
						.setBackgroundResource(R.drawable.highlights_color3);
				color4
						.setBackgroundResource(R.drawable.highlights_color4);
				color5
						.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 3:
				reader.mWebViewFragment.mWebview.selected_highlight_color=3;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code3;
				color1
						.setBackgroundResource(R.drawable.highlights_color1);
				color2
						.setBackgroundResource(R.drawable.highlights_color2);
				color3
						.setBackgroundResource(R.drawable.highlights_color3_selected);
				color4
						.setBackgroundResource(R.drawable.highlights_color4);
				color5
						.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 4:
				reader.mWebViewFragment.mWebview.selected_highlight_color=4;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code4;
				color1
						.setBackgroundResource(R.drawable.highlights_color1);
				color2
						.setBackgroundResource(R.drawable.highlights_color2);
				color3
						.setBackgroundResource(R.drawable.highlights_color3);
				color4
						.setBackgroundResource(R.drawable.highlights_color4_selected);
				color5
						.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 5:
				reader.mWebViewFragment.mWebview.selected_highlight_color=5;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_code5;
				color1
						.setBackgroundResource(R.drawable.highlights_color1);
				color2
						.setBackgroundResource(R.drawable.highlights_color2);
				color3
						.setBackgroundResource(R.drawable.highlights_color3);
				color4
						.setBackgroundResource(R.drawable.highlights_color4);
				color5
						.setBackgroundResource(R.drawable.highlights_color5_selected);
				hilight_underline
				.setBackgroundResource(R.drawable.underline);
				break;
			case 6:
				reader.mWebViewFragment.mWebview.selected_highlight_color=6;
				reader.mWebViewFragment.mWebview.highlight_color=reader.mWebViewFragment.mWebview.color_underline;
				color1
						.setBackgroundResource(R.drawable.highlights_color1);
				color2
						.setBackgroundResource(R.drawable.highlights_color2);
				color3
						.setBackgroundResource(R.drawable.highlights_color3);
				color4
						.setBackgroundResource(R.drawable.highlights_color4);
				color5
						.setBackgroundResource(R.drawable.highlights_color5);
				hilight_underline
				.setBackgroundResource(R.drawable.underline_selected);
				break;
				
			default:
				break;
			}
		 
	 }
	
	/**
	 * An inner class, so openNoteWindow reads and writes the enclosing helper's views and
	 * popupView directly.
	 */
	class NotePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener  {
		private EPUPReader reader;
		public String selectionID;

		public NotePopupWindow(View noteView,EPUPReader reader) {
			super(noteView);			 

			// The popup sizes itself to its content in both directions.
			setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
			setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
			update();

			// The font is applied once to the whole view tree when the window is built.
			FontHelper.applyFont(reader,noteView,"fonts/ClearSans-Regular.ttf");
			
			setAnimationStyle(R.style.note_popup_animation);  
			this.reader= reader;
		}

		@Override
		public void onDismiss() {
		}
		

		/**
		 * Binds the note buttons and text field, clears the text, shows the editor and adjusts the
		 * reader's system UI.
		 */
		private void openNoteWindow(String selectionId) {

			note_color1 = (ImageView) popupView
					.findViewById(R.id.note_color1);
			note_color1.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color2 = (ImageView) popupView
					.findViewById(R.id.note_color2);
			note_color2.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color3 = (ImageView) popupView
					.findViewById(R.id.note_color3);
			note_color3.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color4 = (ImageView) popupView
					.findViewById(R.id.note_color4);
			note_color4.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_color5 = (ImageView) popupView
					.findViewById(R.id.note_color5);
			note_color5.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_underline = (ImageView) popupView.findViewById(
					R.id.note_underline);
			note_underline
					.setOnClickListener(HighlightAndNotesUIHelper.this);
			
			note_delete = (ImageView) popupView.findViewById(
					R.id.note_nocolor);
			note_delete
					.setOnClickListener(HighlightAndNotesUIHelper.this);

			note_txt = (EditText) popupView.findViewById(R.id.note_txt);
			setFocusChangeListener(note_txt);
			// Cleared on every opening; noteDisplay fills in a stored note afterwards.
			note_txt.setText("");
			note_txt.setFocusable(true);
			note_txt.requestFocus();

			// A quarter of device_width, e.g. 1080 gives 270, with the editor 30 pixels below the
			// top.
			int x = (device_width / 2 ) / 2 ;

            // Shows the static popupWindow rather than this, which is the same object when the
            // call comes through popupWindow.openNoteWindow.
            popupWindow.showAtLocation(popupView, Gravity.TOP|Gravity.TOP, x,30);
			// Set after showing, this replaces the always-visible keyboard state given in
			// createPopUpView.
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Below KitKat the action bar is hidden on every opening; on KitKat and later, only a
			// new selection closes the reader's go-to dialog and hides the system UI.
			if (!SDKBuildUtil.hasKitkat()) {
				reader.hideActionBarWithActionMode();
			} else if (selectionId == null) {
				if (reader.gotoDialog != null && reader.gotoDialog.isShowing())
					reader.dismissDialog(3);

				reader.hideSystemUI();

	 
			}

		}
	}

}
