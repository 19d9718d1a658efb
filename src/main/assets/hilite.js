/*
 * Highlights and notes of the reader's page.
 * A stored range is "start,end": character offsets into the text of document.body, so marks
 * added to the page (which only wrap text) do not move the ranges of the others.
 * Every mark is a <span> with class "dt<id>" (the selection's page tag); the first span of a
 * mark also has id "dt<id>", so location.hash = "dt<id>" scrolls to it.
 * Calls back TextSelection.addHighLightToDatabase, addNoteToDatabase, removeMergeHighlights,
 * jsError, and openSelection(tag, isNote) when a mark is tapped. Selection capture:
 * Hilite.makeHighlight() reports the selection through
 * addHighLightToDatabase(range, text); Hilite.makeNote() through
 * addNoteToDatabase(range, text, noteid). The reader stores it and then applies it with
 * applyHighlightFromXpath / applyNoteFromXpath(range, "dt" + id, color).
 */
var Hilite = (function () {

	var TAG = /(^|\s)(dt\d+)(\s|$)/;

	function error(where, e) {
		try {
			TextSelection.jsError(where + ': ' + e);
		} catch (ignored) {
		}
	}

	/* Character offset of a range boundary (container, offset) from the start of the body. */
	function charOffset(container, offset) {
		var r = document.createRange();
		r.setStart(document.body, 0);
		r.setEnd(container, offset);
		return r.toString().length;
	}

	/* The text nodes covering [start, end), each as [node, from, to] within the node. */
	function textParts(start, end) {
		var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
		var parts = [], pos = 0, n;
		while ((n = walker.nextNode()) && pos < end) {
			var len = n.data.length;
			if (pos + len > start) {
				parts.push([n, Math.max(start - pos, 0), Math.min(end - pos, len)]);
			}
			pos += len;
		}
		return parts;
	}

	function marks(cls) {
		return Array.prototype.slice.call(document.getElementsByClassName(cls));
	}

	function unwrap(cls) {
		marks(cls).forEach(function (span) {
			var parent = span.parentNode;
			while (span.firstChild) {
				parent.insertBefore(span.firstChild, span);
			}
			parent.removeChild(span);
			parent.normalize();
		});
	}

	function style(span, color, isNote) {
		if (color == 'underline') {
			span.style.backgroundColor = '';
			span.style.textDecoration = 'underline';
		} else {
			span.style.backgroundColor = color;
			span.style.textDecoration = '';
		}
		if (isNote) {
			span.style.borderBottom = '2px dotted #455a64';
		}
	}

	/* Marks [start, end) with tag; marks of other selections inside it are merged away. */
	function apply(range, tag, color, isNote) {
		var bounds = String(range).split(',');
		var start = parseInt(bounds[0], 10), end = parseInt(bounds[1], 10);
		if (isNaN(start) || isNaN(end) || end <= start) {
			error('apply', 'bad range ' + range);
			return;
		}
		var merged = [];
		textParts(start, end).forEach(function (part) {
			for (var e = part[0].parentNode; e && e != document.body; e = e.parentNode) {
				var m = TAG.exec(e.className || '');
				if (m && m[2] != tag && merged.indexOf(m[2]) < 0) {
					merged.push(m[2]);
				}
			}
		});
		merged.forEach(unwrap);
		var first = true;
		textParts(start, end).forEach(function (part) {
			var n = part[0];
			if (part[2] < n.data.length) {
				n.splitText(part[2]);
			}
			if (part[1] > 0) {
				n = n.splitText(part[1]);
			}
			if (/^\s*$/.test(n.data)) {
				return;
			}
			var span = document.createElement('span');
			span.className = tag + (isNote ? ' hilite_note' : ' hilite');
			if (first) {
				span.id = tag;
				first = false;
			}
			style(span, color, isNote);
			span.onclick = function () {
				TextSelection.openSelection(tag, isNote);
			};
			n.parentNode.insertBefore(span, n);
			span.appendChild(n);
		});
		if (merged.length > 0) {
			TextSelection.removeMergeHighlights(merged.join(','), tag);
		}
	}

	/* The current selection as {range, text}, or null. */
	function selection() {
		var sel = window.getSelection();
		if (!sel || sel.rangeCount == 0 || sel.isCollapsed) {
			error('selection', 'nothing selected');
			return null;
		}
		var r = sel.getRangeAt(0);
		var captured = {
			range: charOffset(r.startContainer, r.startOffset) + ',' + charOffset(r.endContainer, r.endOffset),
			text: r.toString()
		};
		sel.removeAllRanges();
		return captured;
	}

	return {
		applyHighlightFromXpath: function (range, pageTag, color) {
			try {
				apply(range, pageTag, color, false);
			} catch (e) {
				error('applyHighlightFromXpath', e);
			}
		},
		applyNoteFromXpath: function (range, pageTag, color) {
			try {
				apply(range, pageTag, color, true);
			} catch (e) {
				error('applyNoteFromXpath', e);
			}
		},
		updateHighlight: function (cls, color) {
			marks(cls).forEach(function (span) {
				style(span, color, false);
			});
		},
		updateNote: function (pageTag, color) {
			marks(pageTag).forEach(function (span) {
				style(span, color, true);
			});
		},
		removeHighlight: function (cls) {
			unwrap(cls);
		},
		removeNote: function (cls) {
			unwrap(cls);
		},
		/* Selection capture: the reader stores the selection, then applies it with its tag. */
		makeHighlight: function () {
			var s = selection();
			if (s) {
				TextSelection.addHighLightToDatabase(s.range, s.text);
			}
		},
		makeNote: function (noteid) {
			var s = selection();
			if (s) {
				TextSelection.addNoteToDatabase(s.range, s.text, noteid || '');
			}
		}
	};
})();
TextSelection.setLoadRangy('true');
