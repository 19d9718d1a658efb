/*
 * Unpacks an EPUB zip into a cache directory, encrypts its HTML pages with one generated key, and
 * parses container.xml, the OPF package file and the NCX into an EPub. The constructors check the
 * file system and set alreadyExtracted, and parseBook calls readBook only while that flag is
 * false. readBook copies each zip entry under cacheDirectory and collects page paths in
 * mfilePathList. At the end it encrypts those pages, deletes the source .epub and stores an
 * encrypted form of the key under the book id. Parsing is a chain: the container names the OPF,
 * and the OPF manifest names the NCX.
 */
package com.zendanor.epub.parser;

import android.content.Context;
import android.os.Environment;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.nav.vo.Ncx;
import com.zendanor.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.epub.parser.saxhandler.NCXHandler;
import com.zendanor.epub.parser.saxhandler.OPFHandler;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ExtractEpub{
	/**
	 * Chunk size for each read from a zip entry, and the buffer size of the output stream.
	 */
	private static final int BUFFER = 1024;
	private File cacheDirectory;
	private static final String HTML_SUFFIX = ".html";
	private static final String SHORT_HTML_SUFFIX = ".htm";
	private static final String XHTML_SUFFIX = ".xhtml";
	
	private GoogleVersionPreferences mGooglePreferences;
	private File filepath;
	/**
	 * Used by the security module and by page encryption in readBook. Only the four-argument
	 * constructor sets it; the one-argument constructor leaves it null.
	 */
	Context context;
	String bookId;
	private boolean alreadyExtracted=false;
	/**
	 * Replaced with a new list on each extraction run and read afterwards by
	 * encryptExtractedDirectory.
	 */
	ArrayList<String> mfilePathList;
	/**
	 * Static, so once any instance sets it, it stays set for all instances.
	 */
	public static boolean isCheckFlag=false;
	private Security mSecurity;
	/**
	 * Holds the book key after encryption by the security module; it is saved in preferences under
	 * bookId.
	 */
	String toCrossCheck;

	/**
	 * An existing directory counts as already extracted: alreadyExtracted is set, so readBook later skips
	 * unzipping. Otherwise the directory is created and extraction stays pending.
	 */
	public ExtractEpub(String cacheDirectoryPath) {
		this.cacheDirectory = new File(cacheDirectoryPath);

		if (this.cacheDirectory.exists()&& this.cacheDirectory.isDirectory()) 
		{
			alreadyExtracted=true;
			if(Logger.isDebugLevel()){
			 Logger.debug(getClass(), "*****All ready UnZiped******");	
			}
		}
		else
			 this.cacheDirectory.mkdirs();
	}
	
	/**
	 * This constructor keys on epubPath, not the cache directory. If epubPath exists, extraction
	 * stays pending. If it is missing, the book is treated as extracted and the static isCheckFlag
	 * is set for every instance; nothing in this class resets it.
	 */
	public ExtractEpub(String cacheDirectoryPath ,String epubPath,Context context, String bookId) {
		
		this.context=context;
		this.bookId=bookId;
		
		this.cacheDirectory = new File(cacheDirectoryPath);
		this.filepath=new File(epubPath);
		if (filepath.exists())
			this.cacheDirectory.mkdirs();
		else
		{
			alreadyExtracted=true;
			isCheckFlag=true;
			if(Logger.isDebugLevel()){
			 Logger.debug(getClass(), "*****All ready UnZiped******");}
		}
	}
	
	/**
	 * @param filepath
	 *            the filepath to the epub
	 * @return null
	 */
	public EPub read(String filepath) throws ParserException {
		// get the input stream into the epub
		try {
			// readBook returns null on every path, so read does as well. A ParserException from
			// readBook is wrapped in a new one instead of being passed through.
			return readBook(new FileInputStream(filepath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ParserException(e);
		}catch (ParserException e) {
			e.printStackTrace();
			throw new ParserException(e);
		}
	}

	/**
	 * @param path
	 *            the path
	 * @param bookName
	 *            the book name
	 * @throws ParserException
	 */
	public EPub parseBook(String path, String bookName) throws ParserException {

	
		try{ 
			/*After the Unziping is finished,then delete the existing .epub file and write the encrypted files.*/
			if(!alreadyExtracted)
			{            
				try{
					// The archive is always read from ebooks/<bookId>.epub on external storage,
					// not from path or filepath. Extraction failures are only printed, so parsing
					// goes on over whatever files were written.
					readBook(new FileInputStream(Environment.getExternalStorageDirectory()+"/"+"ebooks"+"/" + bookId+".epub")); 
				}
				catch(Exception e){
					e.printStackTrace();
				}
			
			}
		
		    File file = new File(path);
		    // path must be the extracted root. For example, "/cache/b1" gives
		    // "/cache/b1/META-INF/container.xml".
		    String epubContainerFile = file.getAbsolutePath() + File.separatorChar+ "META-INF/container.xml";
		    // read the meta-inf file
		    FileInputStream fi = new FileInputStream(epubContainerFile);
		    EPub epub = parserContainer(fi);
		    
		    // Only the first root file is used, and get(0) throws if container.xml lists none.
		    String epubContentFile = file.getAbsolutePath()+File.separatorChar+epub.getRootFiles().get(0).getFullPath();
		    epub.setContent(parserContent(new FileInputStream(epubContentFile)));
		    
		    // Built from the root, the OPF's folder and the manifest's NCX name. For example,
		    // OEBPS and toc.ncx give "/cache/b1/OEBPS/toc.ncx".
		    String ncxFile = file.getAbsolutePath()+File.separatorChar+epub.getRootFiles().get(0).getRootFolderPath()+File.separatorChar+epub.getContent().getManifest().getNCXFilename();
		    
		    // parseNCX returns null on a parse error, so the navigator can be null while the rest
		    // of the EPub is filled.
		    Ncx navigator = parseNCX(new FileInputStream(ncxFile));
		    epub.setNavigator(navigator);
			return epub;
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException("NCX File Not Available", e);
		}

	}

	
	/**
	 * @param inputStream
	 *            the input stream of the epub
	 * @return null
	 * @throws ParserException
	 */
	private EPub readBook(InputStream inputStream) throws ParserException
			 {
		// With alreadyExtracted set nothing is read, and in both branches the result is null.
		try {
			if(!alreadyExtracted)
			{
			  	// Entries come in archive order, and each read below stops at the end of the
			  	// current entry.
			  	ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			    mfilePathList=new ArrayList<String>();
			    // Fetched only when extraction actually runs; it needs context.
			    mSecurity = SecurityProvider.getSecurityModule(context,0);

			    if(Logger.isDebugLevel())
			    {
			        Logger.debug(getClass(), "*****Un Ziping Start******");
			    }

				while (true) {
					ZipEntry entry = zipInputStream.getNextEntry();

					// A null entry marks the end of the archive, which is the only normal exit
					// from this loop.
					if (entry == null) 
					{

	                  /* * make sure that we have some book paths in our path list and then  perform encryption on book contents */
	                   
	                    if (!mfilePathList.isEmpty())
	                    {

	                         // One key for the whole book, passed to every page in mfilePathList.
	                         String  bookKey = mSecurity.generateRandomUUIDForBookContent();

	                         encryptExtractedDirectory(bookKey);

	                         // The source .epub is deleted only after every page has been handed
	                         // to encryption.
	                         deleteEpubFileIfExtracted(Environment.getExternalStorageDirectory() + "/" + "ebooks" + "/"+ bookId + ".epub");
	     
	                          // The stored value is the encrypted key, not the raw key, and it is
	                          // kept under bookId.
	                          toCrossCheck = mSecurity.encryptUserId(bookKey);
	                          
	                          mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
	                          
	                          mGooglePreferences.setUniqueBookIdentifier(bookId, toCrossCheck);

	                    }else {

	                            // With no pages collected, nothing is encrypted, but the source
	                            // .epub is still deleted.
	                            deleteEpubFileIfExtracted(Environment.getExternalStorageDirectory() + "/" + "ebooks" + "/"+ bookId + ".epub");

	                    }

	                    break;
					}
					try 
	                {
						 // The entry name is appended to the cache path. For example,
						 // "OEBPS/ch1.xhtml" becomes "<cache>/OEBPS/ch1.xhtml".
						 String desfilename = cacheDirectory.getAbsolutePath()+ File.separatorChar+ entry.getName();

						// skip entries that would be written outside the cache directory
						if (!new File(desfilename).getCanonicalPath().startsWith(cacheDirectory.getCanonicalPath() + File.separator)) {
							continue;
						}

	                        // The suffix test is case-sensitive, so "CH1.XHTML" is extracted but
	                        // not queued for encryption.
	                        if(desfilename.endsWith(HTML_SUFFIX) || desfilename.endsWith(SHORT_HTML_SUFFIX)|| desfilename.endsWith(XHTML_SUFFIX) ) 
	                        {
	                        	// For a bookId containing an underscore, no page is queued, so the
	                        	// book is extracted without encryption.
	                        	if (!bookId.contains("_")) {
	                        		mfilePathList.add(desfilename);
	                        	}
	                        }
	                        
						File desfile = new File(desfilename);

						// Archives can list a file before its directory entry, so parent
						// directories are created here first.
						if (desfile.getParent() != null) {
							File parentDirectory = new File(desfile.getParent());
							if (!parentDirectory.exists()) {
								if(Logger.isDebugLevel()){
								Logger.debug(getClass(), "Creating Subdirectory"+parentDirectory.getAbsolutePath());	
								}
								parentDirectory.mkdirs();
							}
						}

						// Directory entries need nothing beyond the mkdirs above.
						if (entry.isDirectory()) {
							continue;
						} else {

							byte[] data = new byte[BUFFER];

							// write the files to the disk
							FileOutputStream fos = new FileOutputStream(desfilename);

							BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER);
							
							int count;
							// -1 means the end of this entry, not of the archive; the next
							// getNextEntry moves on.
							while ((count = zipInputStream.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							// Close the current stream
							dest.flush();
							// Closing the buffered stream also closes fos.
							dest.close();
						}
					} catch (IOException ioe) {
						if(Logger.isErrorLevel())
					    {
					         Logger.error(getClass(), ioe.getMessage());
					    }
						ioe.printStackTrace();
						// One failed entry aborts the whole run. Files already written stay on
						// disk, and encryption and deletion are skipped.
						throw new ParserException(ioe);
					}
				}
				
			}
			 if(Logger.isDebugLevel())
			    {
			         Logger.debug(getClass(), "*****Un Ziping Is Over******");
			    }
				// The result is null whether the zip was read or skipped.
				return null;

		} catch (IOException ioe) {
			throw new ParserException(ioe);
		}
	
	}

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading
	 * for parsers made by this factory.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			// Each feature is set in its own try, so a parser that rejects one still gets the
			// others.
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
				// feature not supported by this parser
			}
		}
	}

	/**
	 * Unlike the other two parsers, this one returns null on failure instead of throwing.
	 */
	private Ncx parseNCX(FileInputStream inputStream) {

		SAXParserFactory factory;
		try {
			factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();
			NCXHandler handler = new NCXHandler();
			saxParser.parse(inputStream, handler);
			return handler.getNcx();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Any parse failure throws "OPF File Not Available".
	 */
	private OPFDocument parserContent(InputStream inputStream) throws ParserException {
		SAXParserFactory factory;
		try {
			factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();
			OPFHandler handler = new OPFHandler();
			saxParser.parse(inputStream, handler);
			return handler.getContent();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The cause is null, so the original error appears only in the printed stack trace.
		throw new ParserException("OPF File Not Available", null);
	}

	/**
	 * Any parse failure, such as a malformed container.xml, throws "Container File Not Available".
	 */
	private EPub parserContainer(InputStream inputStream) throws ParserException {
		SAXParserFactory factory;
		try {
			factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();
			// ContainerHandler fills this EPub during parse, so it is complete only after parse
			// returns.
			EPub epub = new EPub();
			saxParser.parse(inputStream, new ContainerHandler(epub));
			return epub;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		throw new ParserException("Container File Not Available", null);
	}

	/**
	 * Every page gets the same inKey.
	 */
	private void encryptExtractedDirectory(String inKey) {
	    if (mfilePathList == null || mfilePathList.size() == 0) {
	         return;
	    }
        
	    for (String filePath : mfilePathList)
	    {
	        File page = new File(filePath);

	        // Each path collected in readBook is passed on with the shared key and the context.
	        EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(page, context, inKey);
	    }
	}

	/**
	 * Returns true only if the file existed and its deletion succeeded. It returns false for a
	 * missing file or any error.
	 */
	private boolean deleteEpubFileIfExtracted(String epubPath){
		try{
			File epubFile = new File(epubPath);
			if(epubFile.exists()){
				return epubFile.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;

	}
}
