package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.os.Handler;

/**
 * Handler held by CustomWebViewClient for note and highlight work on the UI thread.
 */
public class NotesHighlightsHandler extends Handler {
}
