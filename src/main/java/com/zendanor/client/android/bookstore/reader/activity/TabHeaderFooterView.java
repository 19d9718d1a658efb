package com.zendanor.client.android.bookstore.reader.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.reader.R;

/**
 * Holds the footer bar of a highlight and notes screen. It finds seven highlight-style buttons and
 * Edit, Delete and Cancel buttons inside the noteUI_footer_view child of the given view. Every
 * button gets a keyed tag: a hex colour for the five colour buttons, and the markers "underline",
 * "all_color", "edit", "delete" and "cancel" for the rest. This lets one shared click listener
 * tell the buttons apart and read their values. The constructor finds the footer and its buttons
 * at once, so the view it receives must already contain those ids. bookmarkCheck shows or hides
 * the style buttons as a group.
 */
public class TabHeaderFooterView {

	private View mFooterView;
	public ImageView mColorButtonVoilet;
	public ImageView mColorButtonBlue;
	public ImageView mColorButtonGreen;
	public ImageView mColorButtonYellow;
	public ImageView mColorButtonRed;
	public ImageView mColorButtonUnderLine;
	public ImageView mColorButtonAll;
	public Button mEditbutton;
	public Button mCancel;
	public Button mDeleteButton;
	/**
	 * These public flags are never read or written in this class. Callers keep their state.
	 */
	public boolean isEditMode = false;
	public boolean isCancel = false;

	public TabHeaderFooterView(View headerfooterView) {
		// The footer is looked up inside the view that was passed in. Every later findViewById
		// searches only under this footer.
		mFooterView = headerfooterView
				.findViewById(R.id.noteUI_footer_view);
		initializeButtonViews();
	}

	/**
	 * The listener is set on the footer container itself, not on its buttons.
	 */
	public void setListenerToheaderFooterView(View.OnClickListener onclicklistener) {
		mFooterView.setOnClickListener(onclicklistener);

	}

	/**
	 * One listener serves all ten buttons, so it has to tell them apart by view id or by the keyed
	 * tags set in initializeButtonViews.
	 */
	public void setListenerToFooterView(View.OnClickListener onclicklistener) {
		mColorButtonVoilet.setOnClickListener(onclicklistener);
		mColorButtonBlue.setOnClickListener(onclicklistener);
		mColorButtonRed.setOnClickListener(onclicklistener);
		mColorButtonYellow.setOnClickListener(onclicklistener);
		mColorButtonUnderLine.setOnClickListener(onclicklistener);
		mColorButtonGreen.setOnClickListener(onclicklistener);
		mColorButtonAll.setOnClickListener(onclicklistener);
		mEditbutton.setOnClickListener(onclicklistener);
		mCancel.setOnClickListener(onclicklistener);
		mDeleteButton.setOnClickListener(onclicklistener);
	}

	public void initializeButtonViews() {
		mColorButtonVoilet = (ImageView) mFooterView
				.findViewById(R.id.hilight_color1);
		// setTag(int, Object) accepts only keys that are application resource ids. The colour is
		// stored under the button's own key, so a listener must call getTag with that same key to
		// read it.
		mColorButtonVoilet.setTag(EpubSelectionListener.VIEW_COLOR_CODE1,
				"#dfbdf9");
		mColorButtonBlue = (ImageView) mFooterView
				.findViewById(R.id.hilight_color2);
		mColorButtonBlue.setTag(EpubSelectionListener.VIEW_COLOR_CODE2,
				"#78b4f3");
		mColorButtonGreen = (ImageView) mFooterView
				.findViewById(R.id.hilight_color3);
		mColorButtonGreen.setTag(EpubSelectionListener.VIEW_COLOR_CODE3,
				"#91ec88");
		mColorButtonYellow = (ImageView) mFooterView
				.findViewById(R.id.hilight_color4);
		mColorButtonYellow.setTag(EpubSelectionListener.VIEW_COLOR_CODE4,
				"#ffff55");
		mColorButtonRed = (ImageView) mFooterView
				.findViewById(R.id.hilight_color5);
		mColorButtonRed.setTag(EpubSelectionListener.VIEW_COLOR_CODE5,
				"#ff5b3b");
		mColorButtonUnderLine = (ImageView) mFooterView
				.findViewById(R.id.hilight_underline);
		// The underline and all-colours buttons store text markers instead of hex colours. A
		// listener must handle these values before it parses any tag as a colour.
		mColorButtonUnderLine.setTag(EpubSelectionListener.VIEW_COLOR_CODE6,
				"underline");
		mColorButtonAll = (ImageView) mFooterView
				.findViewById(R.id.hilight_color_all);
		mColorButtonAll.setTag(EpubSelectionListener.VIEW_COLOR_CODE7,
				"all_color");

		mEditbutton = (Button) mFooterView.findViewById(R.id.editbutton);
		// The action buttons are tagged with a text marker under their own keys, in the same way
		// as the style buttons.
		mEditbutton.setTag(EpubSelectionListener.VIEW_EDIT_BUTTON, "edit");

		mDeleteButton = (Button) mFooterView
				.findViewById(R.id.deletebutton);
		mDeleteButton.setTag(EpubSelectionListener.VIEW_DELETE_BUTTON, "delete");

		mCancel = (Button) mFooterView.findViewById(R.id.cancelbutton);
		mCancel.setTag(EpubSelectionListener.VIEW_CANCEL_BUTTON, "cancel");

	}

	/**
	 * When check is true, all seven style buttons are hidden and Edit, Delete and Cancel stay as
	 * they are. When check is false, the seven style buttons are shown again.
	 */
	public void bookmarkCheck(boolean check) {
		if(check){
			mColorButtonVoilet.setVisibility(View.GONE);
			mColorButtonBlue.setVisibility(View.GONE);
			mColorButtonGreen.setVisibility(View.GONE);
			mColorButtonYellow.setVisibility(View.GONE);
			mColorButtonRed.setVisibility(View.GONE);
			mColorButtonUnderLine.setVisibility(View.GONE);
			mColorButtonAll.setVisibility(View.GONE);	
		}else{
			mColorButtonVoilet.setVisibility(View.VISIBLE);
			mColorButtonBlue.setVisibility(View.VISIBLE);
			mColorButtonGreen.setVisibility(View.VISIBLE);
			mColorButtonYellow.setVisibility(View.VISIBLE);
			mColorButtonRed.setVisibility(View.VISIBLE);
			mColorButtonUnderLine.setVisibility(View.VISIBLE);
			mColorButtonAll.setVisibility(View.VISIBLE);	
		}
		
		
		
	}


}
