/*
 * Stand-in for the PDF renderer library's PDFFile: the page sizes are read with iText's
 * PdfReader.
 */
package com.sun.pdfview;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

import net.sf.andpdf.nio.ByteBuffer;

public class PDFFile {

	private final PdfReader reader;

	public PDFFile(ByteBuffer buffer) throws IOException {
		reader = new PdfReader(buffer.array());
	}

	/** pagenum counts from 1. */
	public PDFPage getPage(int pagenum, boolean wait) {
		Rectangle size = reader.getPageSize(pagenum);
		return new PDFPage(size.getWidth(), size.getHeight());
	}
}
