/*
 * Writes one HTML page of selected questions: only those whose id is in a fixed set and that have
 * at least two options. Each gets a running number, its statement and exhibit, lettered options,
 * and a button whose alert lists the correct letters. Plain-text statements and exhibits are
 * escaped with escapeHtml and wrapped at about 100 characters by wrapText inside pre blocks; HTML
 * ones are written as they are. export sets outputDir before openWriter reads it to place the
 * file.
 */
package quiz.export;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A class that creates an html file containing the selected questions
 */
public class HtmlQuestionExporter implements QuestionExporter{

    /**
     * Default folder; export replaces it whenever an outputPath is given, and the change stays for
     * later calls on this instance.
     */
    private String outputDir = "c:\\works\\SCBCD\\";
    private HashMap topicMap = new HashMap();
    int questionCount = 0;
    
    /**
     * Creates or overwrites a fixed file name in outputDir using the platform default charset, and
     * writes only a heading, with no html or body tags.
     */
    private BufferedWriter openWriter() throws Exception{
        String filePath = outputDir+"toughest_questions_ejb50_certification.html";
        FileOutputStream fos = new FileOutputStream(filePath);
        BufferedWriter bauf = new BufferedWriter(new OutputStreamWriter(fos));
        
    
        bauf.write("<h3>Toughest Questions for - Oracle EJB 5.0 (SCBCD) Certification</h3>\r\n");
        return bauf;
    }

	@Override
	public void export(ArrayList questions, HashMap areaMap, HashMap topicMap, String outputPath) {
		int count = 0;
        HashSet wantedQuestions = new HashSet();
        // Only ids in this comma-separated list are exported; splitting on commas gives one id per
        // entry.
        wantedQuestions.addAll(Arrays.asList("com.enthuware.ets.scbcd.v5.2.102,com.enthuware.ets.scbcd.v5.2.119,com.enthuware.ets.scbcd.v5.2.333,com.enthuware.ets.scbcd.v5.2.75,com.enthuware.ets.scbcd.v5.2.297,com.enthuware.ets.scbcd.v5.2.258,com.enthuware.ets.scbcd.v5.2.81,com.enthuware.ets.scbcd.v5.2.251,com.enthuware.ets.scbcd.v5.2.204,com.enthuware.ets.scbcd.v5.2.287,com.enthuware.ets.scbcd.v5.2.267,com.enthuware.ets.scbcd.v5.2.188,com.enthuware.ets.scbcd.v5.2.61,com.enthuware.ets.scbcd.v5.2.230,com.enthuware.ets.scbcd.v5.2.148,com.enthuware.ets.scbcd.v5.2.138,com.enthuware.ets.scbcd.v5.2.327,com.enthuware.ets.scbcd.v5.2.269,com.enthuware.ets.scbcd.v5.2.311,com.enthuware.ets.scbcd.v5.2.118,com.enthuware.ets.scbcd.v5.2.96,com.enthuware.ets.scbcd.v5.2.11,com.enthuware.ets.scbcd.v5.2.329,com.enthuware.ets.scbcd.v5.2.48,com.enthuware.ets.scbcd.v5.2.88,com.enthuware.ets.scbcd.v5.2.276,com.enthuware.ets.scbcd.v5.2.290,com.enthuware.ets.scbcd.v5.2.278,com.enthuware.ets.scbcd.v5.2.144,com.enthuware.ets.scbcd.v5.2.256".split(",")));
        BufferedWriter bauf = null;
        try{
            // The folder given replaces the default one.
            if(outputPath != null) outputDir = new java.io.File(outputPath).getPath() + java.io.File.separator;
            //open and write header
            bauf = this.openWriter();
            count = 0;
            Iterator it = questions.iterator();
            while (it.hasNext()) {
                Question q = (Question)it.next();
                //skip unwanted questions
                if(!wantedQuestions.contains(q.getQuestionId())) continue;
                //ignore questions without options
                if(q.getOptions() == null || q.getOptions().size() <= 1) continue;
                
                //write statement
                bauf.write("\r\n<span class='question'><b>Q. No. "+(count+1)+"</b><br>\r\n");
                if(q.isProblemStatementHtml()){
                    bauf.write("<span class=\"pstmt\">"+q.getProblemStatement()+"</span><br>\r\n");
                }else{
                  bauf.write("<span class=\"pstmt\"><pre>"+wrapText(escapeHtml(q.getProblemStatement()))+"</pre></span><br>\r\n");	
                }
                
                
                //write exhibit (if present)
                if (q.getExhibit() != null && q.getExhibit().length() > 5) {
                    bauf.write("<span class=\"exhibit\">");
                    if(q.isExhibitHtml()){
                    	bauf.write(q.getExhibit()+"</span><br>\r\n");
                    }else{
                        //is it text (non-html)?
                    	bauf.write("<pre>"+wrapText(escapeHtml(q.getExhibit()))+"</pre></span><br>\r\n");
                    }
                 }

                //get correct answer option letter
                String correct = "";
                char ch = 'a';
                
                 //problem options
                
                ArrayList options = q.getOptions();
                if (options != null && options.size() > 0) {
                    Iterator itr = options.iterator();
                    while (itr.hasNext()) {
                        String[] option = (String[])itr.next();
                        // Option text is always escaped, whatever its HTML flag at index 3.
                        bauf.write("(" + ch + ") "+escapeHtml(option[0])+"<br>");
                        // is it the correct option?
                        if("true".equals(option[2])) {
                            // Letters gather as, for example, a c with trailing spaces, and are
                            // shown in the alert.
                            correct += ch + " ";
                        }
                        ch++;
                    }
                }
                
                bauf.write("<br><input type='button' class=\"showans\" onClick=\"javascript:alert('Right Option(s) is/are : "+correct+"')\" value=\"Click here to see the correct answer(s).\"></span>\r\n");
                bauf.write("<br><hr>\r\n");
                count++;
            }
    
            bauf.flush();
            bauf.close();
            System.out.println("Total q " + count);
        }catch(Exception ex) {
            ex.printStackTrace();
            try{ if(bauf != null) bauf.close(); }catch(Exception e){}
            throw new RuntimeException(ex);
        }

	}
	/**
	 * Escapes only <, > and &, so a<b & c becomes a&lt;b &amp; c; quotes pass through unchanged.
	 */
	public static final String escapeHtml(String s) { 
		StringBuilder out = new StringBuilder(); 
		for (int i=0, n=s.length(); i<n; i++) { 
			char c = s.charAt(i); 
			switch (c) { 
				case '<':
					out.append("&lt;"); 
					break; 
				case '>': 
					out.append("&gt;"); 
					break; 
				case '&': 
					out.append("&amp;"); 
					break; 
				default: out.append(c); 
			} 
		} 
		return out.toString(); 
	} 
    /**
     * Splits on LF or CRLF, wraps each line, and ends every output line, the last included, with
     * CRLF.
     */
    public static String wrapText(String txt){
    	System.out.println("Shorting:"+txt);
    	// String.split drops trailing empty strings, so blank lines at the end of the text are
    	// lost.
    	String[] lines =  txt.split("[\\r]?\\n");
    	StringBuilder buf = new StringBuilder();
    	for(String line:lines) appendWrapped(buf, line);
    	System.out.println("Shorted:"+buf.toString());
		return buf.toString();
	}
    // breaks a line longer than 100 chars at the first space after position 100
    private static void appendWrapped(StringBuilder buf, String txt){
		int i = 0;
		while(txt.length() > 100){
			// Searching from index 100 makes each chunk at least 100 characters long. With spaces
			// at 98 and 105, a 150-character line splits into 105 characters and the 44 after the
			// space, which is itself dropped.
			i = txt.indexOf(' ', 100);
			// With no space at or after index 100, the rest of the line is kept whole.
			if(i == -1){
				buf.append(txt).append("\r\n");
				return;
			}
			buf.append(txt.substring(0, i)).append("\r\n");
			txt = txt.substring(i+1);
		}
		buf.append(txt).append("\r\n");
    	
    }
   /**
    * Prints wrapText applied to a three-line sample whose second line exceeds 100 characters.
    */
   public static void printWrapDemo(String[] args) {
    	
		System.out.println(wrapText("akjhk faskdjhfk jahkdj fkajdhf kajk akdjshfkjah dskfjhakjdhf akjdhfka jk adkfjhakjhdf line\r\n" +
				"line kajdhfkjahdkfjha kjdfha ksdfjhakd fkajdh fkaj fkajhdfkj adkfjhadk fkaj dfhka jdfkajhdfk adhfk akjfhak dfkjahdkf akj dhfka dfkah dfkajdhfkajd line\r\n" +
				"line hfk adfkj "));
	}

}
