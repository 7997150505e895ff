/*
 * Turns dictionary text marked with custom tags into a full HTML page for display. The constructor
 * builds a page head once per instance, holding a style block with link, body, color-class and
 * word-wrap rules. original_to_html copies that head, may add an embedded font, closes the style
 * block and adds a zoom script. It then either converts and wraps the text or appends it
 * unchanged.
 */
package com.branetix.sudic.dic;

import com.branetix.sudic.common.Common;

public class HtmlFormater {

	/**
	 * Left open here. The constructor appends CSS rules to it, and original_to_html closes the
	 * style block on its own copy each time.
	 */
	private String html_begin = "<html><head></head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /><title></title>";
	private String html_end = "</div></body></html>";
	private String css_begin = "<style type=\"text/css\">";
	private String css_end = "</style>";
	private String link_format = "a:link{text-decoration:underline;}" +
			"a:visited{text-decoration:underline;}" +
			"a:hover{text-decoration:underline;}" +
			"a:active{text-decoration:underline;}";
	private String body_style_format = "body{\r\nbackground:#%s;\r\ncolor:#%s;\r\nline-height:1.4;\r\nfont-family: 'KaiXinSong';\r\n}\r\n";
	private String color_format = ".%s{color:#%s;}\r\n";
	
	private String span_format = "<span class=\"%s\">";
	private String span_end = "</span>";
	
	private String span_format_ns = "<span class=\"%s\">";
	
	private String font_face_format = "\r\n@font-face {font-family: 'KaiXinSong';src: url('file:///android_asset/font/dic.ttf') format('truetype');font-weight:normal;font-style:normal;}\r\n";
	
	public HtmlFormater()
	{
		html_begin += css_begin;
		html_begin += link_format;		
		// Background DDDDDD and text 000000, followed by six color classes that spans refer to by
		// name.
		html_begin += String.format(body_style_format, "DDDDDD", "000000");
		
		String wordColorCss = String.format(color_format, "word_color", "9D251D");
		String linkColorCss = String.format(color_format, "link_color", "0000FF");
		String bookColorCss = String.format(color_format, "book_color", "3CB554");
		String ext1ColorCss = String.format(color_format, "ext1_color", "8000FF");
		String ext2ColorCss = String.format(color_format, "ext2_color", "C00B18");
		String ext3ColorCss = String.format(color_format, "ext3_color", "808080");
		
		html_begin += wordColorCss;
		html_begin += linkColorCss;
		html_begin += bookColorCss;
		
		html_begin += ext1ColorCss;
		html_begin += ext2ColorCss;
		html_begin += ext3ColorCss;

		html_begin += "div {word-wrap:break-word;word-break:break-all;}";
	}
	
	public String original_to_html(String str, boolean view_mode, boolean include_font_face)
	{
		// Empty input gives an empty string, not an empty page.
		if(str.length() == 0)
			return "";

		String tmp_html = html_begin;
		if(include_font_face)
			tmp_html += font_face_format;		
		tmp_html += css_end;
		tmp_html += getScaleScript();

		String html = "";
		
		if(!view_mode){
			html += tmp_html;
			
			html += "<body><div>";
			
			String text = format_text(str, view_mode);
			html += text;
			
			html += html_end;
		}else{
			// View mode appends the input as it is, straight after the head: no tag conversion, no
			// body wrapper and no closing tags.
			html = tmp_html + str;
		}
		
    	// Halves runs of four spaces; eight &nbsp; become four.
    	html = html.replaceAll("&nbsp;&nbsp;&nbsp;&nbsp;", "&nbsp;&nbsp;");
    	
    	return html;
	}
	
	private String getScaleScript(){
		String zoomJs = "<script>window.onload = function(){" +
			"var level = %d;" +
			"document.body.style.zoom = \"\" + level + \"%%\";" +
		    "document.body.style.msTransformOrigin = \"center top\";" +
			"};</script>";
		
		// %d takes Common.getZoom(), and %% gives a literal percent sign, so a zoom of 120 sets
		// document.body.style.zoom to "120%" once the page loads.
		zoomJs = String.format(zoomJs, Common.getZoom());
		
		return zoomJs;
	}
	
	/**
	 * Each custom tag becomes a span with the matching color class; <b> means the book color, not
	 * bold. Newlines become <br>, so "<w>ab</w>\nc" turns into <span
	 * class="word_color">ab</span><br>c. The patterns contain no regex metacharacters, so
	 * replaceAll matches them literally.
	 */
	public String format_text(String str, boolean view_mode) {		
		str = str.replaceAll("<w>", String.format(span_format, "word_color"));
		str = str.replaceAll("</w>", span_end);
		
		str = str.replaceAll("<b>", String.format(span_format, "book_color"));
		str = str.replaceAll("</b>", span_end);
		
		str = str.replaceAll("<ex1>", String.format(span_format, "ext1_color"));
		str = str.replaceAll("</ex1>", span_end);
		
		str = str.replaceAll("<ex2>", String.format(span_format, "ext2_color"));
		str = str.replaceAll("</ex2>", span_end);
		
		str = str.replaceAll("<ex3>", String.format(span_format, "ext3_color"));
		str = str.replaceAll("</ex3>", span_end);
		
		str = str.replaceAll("\n", "<br>");
    	
    	return str;
	}
}
