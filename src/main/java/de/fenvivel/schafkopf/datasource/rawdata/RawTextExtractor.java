/*
 * Reads a source file, taking the text of a PDF through PDFBox and of any other file through
 * FileHelper, then normalises it and lets a subclass reduce it further. The result is written next
 * to the input with the suffix ".txtraw" and kept for getText. All of this runs in the
 * constructor, so a subclass's reworkText executes before that subclass's own constructor body.
 */
package de.fenvivel.schafkopf.datasource.rawdata;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.log.Logger;

import java.io.File;

public abstract class RawTextExtractor {
    String text;
    
    public RawTextExtractor(String fileOriginal) {
	// Only a file name ending in .pdf, in any letter case, takes the PDF path.
	if (fileOriginal.toLowerCase().matches(".*\\.pdf")) {
	    text=this.readPDF(fileOriginal);
	} else {
	    text=FileHelper.readFile(fileOriginal);
	}
	text = getTextPreReworked(text);
	text = reworkText(text);
	String fileRaw = fileOriginal + ".txtraw";
	try {
	    // A write failure is printed and ignored, and the processed text stays available.
	    FileHelper.writeToFile(fileRaw, text);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    private String readPDF(String fileName) {
	String text = new String();
	try (PDDocument document = PDDocument.load(new File(fileName))) {
	    if (!document.isEncrypted()) {
		PDFTextStripper stripper = new PDFTextStripper();
		text = stripper.getText(document);
	    } else {
		Logger.printLine("Encrypted document");
	    }
	} catch (Exception e) {
	    Logger.printLine("Could not read the document " + fileName);
	    e.printStackTrace();
	}
	if (text == null)
	    text = new String();
	return text;
    }
    
    private String getTextPreReworked(String orignalText) {
	// Backticks, acute accents and typographic single quotes become apostrophes, and question
	// marks become line breaks. All line endings end up as CRLF, so subclasses can split on
	// "\r\n".
	return orignalText.replace("\uf09f", "\r\n").replaceAll("(\r\n)+", "\r\n").replace("\u2018", "'")
		.replace("\u2019", "'").replace("`", "'").replace("´", "'")
		.replace("?", "\r\n").replace("\uf09f", "\r\n")
		.replace("\r\n", "\n").replace("\n", "\r\n").trim();
    }


    /**
     * Does the reworking of the raw text, to create so a rawText File.
     */
    protected abstract String reworkText(String text);
    
    public String getText() {
	return text;
    }

    protected static final String REGEX_NAMES_AND_NUMBERS ="[ \\.A-Za-z_\\-öüäß\\&0-9\\\\\\/\\\',]+";
    protected static final String REGEX_NAMES ="[ \\.A-Za-z_\\-öüäß\\&\\\\\\/\\\',]+";
    protected static final String REGEX_NUMBERS ="[0-9]+";

}
