/*
 * Tests EPUB unpacking and parsing against small books built on the fly. writeEpub zips a
 * two-chapter EPUB into external storage, optionally with an NCX. The four-argument
 * ExtractEpub.read unpacks it into a book folder, and the one-argument ExtractEpub.parseBook reads
 * that folder back into an EPub. One book's pages are stored encrypted and are read back through
 * the master-key chain; another's stay plain. writeFolder skips the zip step, so OPF parsing and
 * broken-file errors can be tested directly.
 */
package com.zendanor.epub.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Metadata;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtractEpubTest {

	/**
	 * The first chapter text is compared byte for byte after extraction, and its s1 id is the
	 * target of the nested NCX entry.
	 */
	private static final String CH1 = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p id=\"s1\">Hello</p></body></html>";

	/** Writes ebooks/<id>.epub on external storage, as the download queue leaves it. */
	private File writeEpub(String id, boolean withNcx) throws Exception {
		// The first test asserts this file is gone after read, so the archive is consumed by
		// extraction.
		File epub = new File(Environment.getExternalStorageDirectory(), "ebooks/" + id + ".epub");
		epub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
		put(zip, "mimetype", "application/epub+zip");
		// Points to OEBPS/content.opf; every other entry path is relative to that OEBPS folder.
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
				+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
				+ "</rootfiles></container>");
		// The manifest has three items, ncx, ch1 and ch2, and the spine lists ch1 then ch2 with
		// the NCX as its toc.
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
				+ "version=\"2.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:title>Test Book</dc:title><dc:identifier id=\"uid\">urn:test:1</dc:identifier></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>");
		// Without the NCX the manifest still names toc.ncx, but no file exists; parseBook must
		// then fail. np2 is nested inside np1, giving a two-level table of contents.
		if (withNcx)
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
					+ "version=\"2005-1\"><head/><docTitle><text>Test Book</text></docTitle><navMap>"
					+ "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel>"
					+ "<content src=\"ch1.xhtml\"/><navPoint id=\"np2\" playOrder=\"2\"><navLabel>"
					+ "<text>Part 1.1</text></navLabel><content src=\"ch1.xhtml#s1\"/></navPoint></navPoint>"
					+ "<navPoint id=\"np3\" playOrder=\"3\"><navLabel><text>Chapter 2</text></navLabel>"
					+ "<content src=\"ch2.xhtml\"/></navPoint></navMap></ncx>");
		put(zip, "OEBPS/ch1.xhtml", CH1);
		put(zip, "OEBPS/ch2.xhtml", "<html><body>Two</body></html>");
		// Closing writes the zip's central directory; an unclosed archive cannot be opened by the
		// extractor.
		zip.close();
		return epub;
	}

	/**
	 * Writes one zip entry holding the text as UTF-8.
	 */
	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	@Test
	public void storeBookIsUnpackedEncryptedAndParsed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Security security = SecurityProvider.getSecurityModule(context, 0);
		// A master key must exist before extraction, since the book key is later unwrapped with it
		// through decryptUserId.
		security.createMasterKey();
		File epub = writeEpub("b1", true);
		String bookDir = new File(Environment.getExternalStorageDirectory(), "book/u1/b1").getPath();

		// The same path is passed twice, as the constructor's archive and as read's argument.
		new ExtractEpub(bookDir, epub.getPath(), context, "b1").read(epub.getPath());
		EPub book = new ExtractEpub(bookDir).parseBook(bookDir, "b1");

		assertFalse(epub.exists());
		assertEquals("Test Book", book.getFirstTitle());
		List<String> spine = new ArrayList<String>();
		for (Itemref ref : book.getSpine().getItemrefs())
			spine.add(ref.getIdref());
		assertEquals(List.of("ch1", "ch2"), spine);
		List<String> pages = new ArrayList<String>();
		for (Item item : book.getAllBookContent())
			pages.add(item.getHref());
		// Only the two XHTML items come back, although the manifest holds three; the NCX item is
		// left out.
		assertEquals(List.of("ch1.xhtml", "ch2.xhtml"), pages);
		List<String> toc = new ArrayList<String>();
		for (TOCItem item : book.getTableOfContents().getItems())
			toc.add(item.getLevel() + " " + item.getTitle() + " " + item.getCompleteHref());
		// The table is flattened in document order: Part 1.1 follows its parent at level 1, and
		// its href keeps the #s1 fragment.
		assertEquals(List.of("0 Chapter 1 ch1.xhtml", "1 Part 1.1 ch1.xhtml#s1", "0 Chapter 2 ch2.xhtml"), toc);

		// the page is stored encrypted; the reader gets it back with the key wrapped by the master key
		File page = new File(bookDir, "OEBPS/ch1.xhtml");
		assertFalse(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("Hello"));
		// The stored identifier for b1 is decrypted into the page key that the decryption call
		// below needs.
		String key = security.decryptUserId(GoogleVersionPreferences.getGoogleAppVersion(context)
				.getUniqueBookIdentifier("b1"));
		// The URL carries a #s1 fragment, yet the whole page comes back.
		assertEquals(CH1, DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(
				"file://" + page.getPath() + "#s1", context, key));
	}

	/**
	 * Differs from the first test in the id b2_7, the book/0 folder and the missing NCX. Here the
	 * page is expected as plain text.
	 */
	@Test
	public void cpBookStaysPlainAndMissingNcxFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File epub = writeEpub("b2_7", false);
		String bookDir = new File(Environment.getExternalStorageDirectory(), "book/0/b2_7").getPath();

		new ExtractEpub(bookDir, epub.getPath(), context, "b2_7").read(epub.getPath());

		// The page must come out of extraction unchanged, with no encryption step.
		assertEquals(CH1, new String(Files.readAllBytes(new File(bookDir, "OEBPS/ch1.xhtml").toPath()),
				StandardCharsets.UTF_8));
		try {
			new ExtractEpub(bookDir).parseBook(bookDir, "b2_7");
			fail();
		} catch (ParserException e) {
			assertTrue(e.getMessage().contains("NCX File Not Available"));
		}
	}

	/** Writes an already unpacked book folder (container, OPF, NCX) as parseBook reads it. */
	private static String writeFolder(String name, String container, String opf) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "book/u1/" + name);
		new File(dir, "META-INF").mkdirs();
		new File(dir, "OEBPS").mkdirs();
		Files.write(new File(dir, "META-INF/container.xml").toPath(), container.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "OEBPS/content.opf").toPath(), opf.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "OEBPS/toc.ncx").toPath(), "<ncx><navMap/></ncx>".getBytes(StandardCharsets.UTF_8));
		return dir.getPath();
	}

	@Test
	public void opfIsReadWholeAndBrokenFilesFail() throws Exception {
		// Has no namespaces, unlike the zipped container, and is still accepted.
		String container = "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>";
		// Uses the dc prefix without declaring it. Only the meta named cover becomes the cover id.
		String opf = "<package version=\"2.0\"><metadata><dc:title>Tom &amp; Jerry</dc:title>"
				+ "<dc:rights>All rights</dc:rights><dc:description>About</dc:description>"
				+ "<meta name=\"cover\" content=\"img1\"/><meta name=\"stamp\" content=\"2020\"/></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"ch1\"/></spine><guide><reference href=\"ch1.xhtml\" type=\"text\"/></guide>"
				+ "</package>";
		String dir = writeFolder("opf", container, opf);
		OPFDocument content = new ExtractEpub(dir).parseBook(dir, "opf").getContent();
		Metadata meta = content.getMetadata();
		// The &amp; entity is decoded in the title.
		assertEquals("Tom & Jerry", meta.getTitles().get(0).getContent());
		assertEquals(1, meta.getRights().size());
		assertEquals("About", meta.getDescriptions().get(0).getContent());
		assertEquals("img1", meta.getCoverId());
		// Both manifest items count here, the NCX included, unlike getAllBookContent.
		assertEquals(2, content.getManifest().getItems().size());
		assertEquals(1, content.getGuide().size());

		// Each row gives a container, an OPF and the exact error message. Each broken file is cut
		// off mid-XML, and the other file is valid.
		for (String[] broken : new String[][] { { "<container><rootfiles>", opf, "Container File Not Available" },
				{ container, "<package version=\"2.0\"><metadata>", "OPF File Not Available" } }) {
			dir = writeFolder("broken", broken[0], broken[1]);
			try {
				new ExtractEpub(dir).parseBook(dir, "broken");
				fail();
			} catch (ParserException e) {
				assertEquals(broken[2], e.getMessage());
			}
		}
	}
}
