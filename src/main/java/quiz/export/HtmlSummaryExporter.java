/*
 * Writes one HTML page listing questions grouped by knowledge area, with areas in sorted order and
 * each question showing its id and any explanation. Explanations go through toHtml. HTML text is
 * cut down to its body content. Plain text is escaped with entities, keeps runs of spaces, tabs
 * and line breaks visible, and shows ///-delimited spans in a monospace font via convertCodeSpans,
 * which returns a converted flag with the text.
 */
package quiz.export;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlSummaryExporter implements QuestionExporter {

	@Override
	public void export(ArrayList questions, HashMap areaMap, HashMap topicMap, String outputPath) {
		// TreeMap orders areas by String comparison; a null knowledge area makes get throw
		// NullPointerException, because natural ordering does not accept null keys.
		TreeMap kQuestionsMap = new TreeMap();
		//get each area
		Iterator it = questions.iterator();
		while(it.hasNext()){
		    Question q=(Question)it.next();
		    String kArea = q.getKnowledgeArea();
		    List list = (List)kQuestionsMap.get(kArea);
		    if(list == null){
		        list = new ArrayList();
		        kQuestionsMap.put(kArea, list);
		    }
		    list.add(q);
		}
	    
        BufferedWriter bauf = null;
        try{
            FileOutputStream fos = new FileOutputStream(outputPath);
            bauf = new BufferedWriter(new OutputStreamWriter(fos));
            
            
            // Heading
            bauf.write("<html><body>");
            for(String kArea: (Set<String>)kQuestionsMap.keySet()){
                bauf.write("<h1>"+kArea+"</h1>: <br/>\r\n");
                //question
            	for(Question q: (List<Question>)kQuestionsMap.get(kArea)){
                
                    bauf.write("<b>"+q.getQuestionId()+"</b>: <br/>\r\n");
                    if(q.getExplanation() != null && q.getExplanation().length()> 0){
                    	String html = toHtml(q.getExplanation(), q.isExplanationHtml());
                    	bauf.write(html+"\r\n<br/>\r\n");
                    } 
                    bauf.write("\r\n<hr/>\r\n\r\n");
                }
            }
            bauf.write("</body></html>");
            bauf.flush();
            bauf.close();
        }catch(Exception ex){
            ex.printStackTrace();
            try{ if(bauf != null) bauf.close(); }catch(Exception e){}
            throw new RuntimeException(ex);
        }

	}
    
    /**
     * Greedy and DOTALL, so the group runs from the first <body> to the last </body>; a tag with
     * attributes does not match.
     */
    static Pattern bodyPattern = Pattern.compile("(<body>)(.*)(</body>)", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);  
    static Pattern htmlPattern = Pattern.compile("(<html>)(.*)(</html>)", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    /**
     * Matches a space with another space next to it, so single spaces stay and runs of spaces
     * become &nbsp; to keep their width.
     */
    static Pattern spacePattern = Pattern.compile(" (?= )|(?<= ) ");
    static Pattern tabPattern = Pattern.compile("\\t");
    /**
     * CRLF is matched as one break, and the replacement keeps the original break after the
     * inserted <br/>.
     */
    static Pattern newlinePattern = Pattern.compile("(\\r\\n|\\r|\\n)");
    static Pattern newlineAltPattern = Pattern.compile("(\\r\\n|\\r|\\n)");
    
    /**
     * Returns the body content of HTML text, or the escaped HTML form of plain text
     * with ///-delimited parts shown in a monospace font.
     */
    public static String toHtml(String val, boolean isHtml){
    	if(val == null) return "";
        val = val.trim();
        if(isHtml){
        	Matcher matcher = bodyPattern.matcher(val);
        	if(matcher.find()){
        		return matcher.group(2);
        	} else {
        		matcher = htmlPattern.matcher(val);
            	if(matcher.find()){
            		return matcher.group(2);
            	}
        	}
        	return val;
        }
    	// Code spans are found on the raw text because escaping turns each / into &#47;, after
    	// which /// could no longer be found.
    	Object[] result = convertCodeSpans(val);
    	if(Boolean.TRUE.equals(result[0])) return (String)result[1]; 
    	return escapeToHtml((String)result[1]);

    	
    }
    
    /**
     * Converts ///-delimited code spans to monospace HTML. The first element of the
     * result tells whether any span was converted.
     */
    public static Object[] convertCodeSpans(String str){
    	// For a ///b/// c, the text before the span is escaped, b goes inside a monospace font
    	// tag, and the tail c, holding no marker, is escaped, giving TRUE with the joined text.
    	if(str == null) return new Object[]{Boolean.FALSE, ""};
    	int i = str.indexOf("///");
    	if(i == -1){
    		return new Object[]{Boolean.FALSE, str};
    	}else if(str.length() > i+3){
    		int j = str.indexOf("///",i+3);
    		// An opener without a closer leaves the whole string unconverted for the caller to
    		// escape.
    		if(j == -1) return new Object[]{Boolean.FALSE, str};
    		StringBuilder builder = new  StringBuilder(escapeToHtml(str.substring(0,i)));
    		builder.append("<font face=\"monospace\">").append(escapeToHtml(str.substring(i+3,j))).append("</font>");
    		if(str.length() > j+3){
    			// Each call converts one marker pair and recurses on the rest, so any number of
    			// pairs is handled.
    			Object[] tail = convertCodeSpans(str.substring(j+3)); 
    			if(Boolean.TRUE.equals(tail[0])){
    				builder.append(tail[1]);
    				return new Object[]{Boolean.TRUE, builder.toString()};
    			}	
    			builder.append(escapeToHtml(str.substring(j+3)));
    			return new Object[]{Boolean.TRUE, builder.toString()};
    		}
    		return new Object[]{Boolean.TRUE, builder.toString()};
    	}
    	return new Object[]{Boolean.FALSE, str};
    }
    
    /**
     * Escape the string to HTML with line breaks and others
     */
    public static String escapeToHtml(String txt){
    	// Null and empty text are returned as they are, so null stays null.
    	if(txt == null || txt.length() == 0) return txt;
    	// Characters are escaped first so the &nbsp; and <br/> added next are not escaped
    	// themselves.
    	return convertWhitespace(escapeChars(txt).toString());

    }
    
    /**
     * Show spaces and line breaks in desired format
     */
    public static String convertWhitespace(String txt){
        // A lone space stays as it is, while in x, three spaces, y each of the three spaces has a
        // neighbour and becomes &nbsp;; each tab then becomes four.
        txt = spacePattern.matcher(txt).replaceAll("&nbsp;");
        txt = tabPattern.matcher(txt).replaceAll("&nbsp;&nbsp;&nbsp;&nbsp;");
        txt = newlinePattern.matcher(txt).replaceAll("<br/>$1");
        return txt;
    }

    /**
     * Escapes the characters ", &amp;, /, &lt; and &gt; using HTML entities.
     */
    private static StringBuilder escapeChars(String txt) {
    	StringBuilder out = new StringBuilder(); 
		for (int i=0, n=txt.length(); i<n; i++) { 
			char c = txt.charAt(i);
			switch (c) {
				case '/':
					out.append("&#47;");
					break;
				case '<':
					out.append("&lt;"); 
					break; 
				case '>': 
					out.append("&gt;"); 
					break; 
				case '&': 
					out.append("&amp;"); 
					break; 
				case '"': 
					out.append("&quot;"); 
					break; 
				default: out.append(c); 
			} 
		} 
		return out;
    }		

}
