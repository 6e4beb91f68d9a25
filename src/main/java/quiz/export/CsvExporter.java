/*
 * Writes questions as CSV rows under an eleven-column header, cleaning each text field through
 * formatCsvCell and wrapping it in quotes. For each question, export derives the correct-response
 * list and the question type from the option flags. It builds a statement cell with the id, any
 * exhibit and how many options to pick, fills six option columns, and merges option and general
 * explanations into one cell. After every 20 questions, output moves to a new file with its own
 * header.
 */
package quiz.export;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CsvExporter implements QuestionExporter{

    /**
     * Removes everything from a < to the next >, so any tag left after convertBlockTags is dropped
     * without a line break.
     */
    public static String TAG_PATTERN = "<[^>]*>";
    /**
     * Matches three slashes in a row; only plain-text cells have these removed.
     */
    public static String CODE_MARKER = "\\/\\/\\/";
    public static String QUOTE_PATTERN = "\"";
    /**
     * Converts &lt;br&gt;, &lt;p&gt; and &lt;pre&gt; tags to line breaks
     */
    private static String convertBlockTags(String val){
        // Runs before tags are stripped; only these exact lowercase forms become breaks, so <br/>
        // or <BR> are removed later with no break.
        return val.replace("<br>", "\r\n")
                    .replace("<p>", "\r\n\r\n")
                    .replace("<pre>", "\r\n\r\n")
                    .replace("</pre>", "\r\n\r\n");
    }

	private static String unescapeHtml(String str){
		// &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" rather than "<".
		return str.replace("&quot;", "\"")
				  .replace("&#47;", "/")
				  .replace("&lt;", "<")
				  .replace("&gt;", ">")
				  .replace("&amp;", "&")
				  .replace("&nbsp;", " ");
	}
    
    /**
     * Returns the cell text without surrounding quotes, which callers add, and returns null as
     * empty. For HTML, <p>say "hi"</p> becomes two CRLFs followed by say ""hi"": <p> turns into
     * breaks, </p> is stripped and the quotes are doubled.
     */
    public static String formatCsvCell(String val, boolean isHtml){
        if(val == null) return "";
        
        String normalized = val;
        if(isHtml){
        	normalized = unescapeHtml(convertBlockTags(val).replaceAll(TAG_PATTERN, ""));
        }else{
            normalized = val.replaceAll(CODE_MARKER, "");
        }
        normalized=normalized.replaceAll(QUOTE_PATTERN, "\"\"");
        return normalized;
    }

	/**
	 * Option arrays are read as text at index 0, explanation at 1, correct flag at 2 and HTML flag
	 * at 3. Any exception is printed, the open writer is closed, and the exception is rethrown
	 * wrapped in a RuntimeException.
	 */
	@Override
	public void export(ArrayList questions, HashMap areaMap, HashMap topicMap, String outputPath) {
		BufferedWriter bauf = null;
		try{
	        String csv = "";
	        FileOutputStream fos = new FileOutputStream(outputPath);
	        bauf = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
	        
	        
	        // Heading
	        csv = "Question,Question Type (multiple-choice or multi-select),Answer Option 1,Answer Option 2,Answer Option 3,Answer Option 4,Answer Option 5,Answer Option 6,Correct Response,Explanation,Knowledge Area\r\n";
	        bauf.write(csv);
	        
	        
	        // Counts every question written across all files; it drives both the 20-row rollover
	        // and the next file's number.
	        int qNo = 0;
	        Iterator it = questions.iterator();
	        while (it.hasNext()) {
	            Question q = (Question)it.next();
	            qNo++;

	            //get correct answer option number
	            String cor = "";
	            ArrayList options = q.getOptions();
	            int ansCount = 0;
	            for(int i=0;i<options.size();i++){
	            	// Boolean.parseBoolean gives false for null or any text other than true in any
	            	// case.
	            	boolean correct =  Boolean.parseBoolean(((String[]) options.get(i))[2]);
	            	if(correct) {
	            		ansCount++;
	            		cor = cor + (i+1) + " ";
	            	}
	            }
	            // With options 1 and 3 correct, cor is "1 3 ", which is trimmed and turned into
	            // "1,3"; with none correct it stays empty.
	            cor = cor.trim().replace(' ', ',');

	            //question type column
	            String qType = "multiple-choice";
	            if(ansCount > 1) qType = "multi-select";
	            
	            //write statement
	            String txt = "QuestionID: "+q.getQuestionId()+"\r\n";
	            txt += q.getProblemStatement();
	            txt = formatCsvCell(txt, q.isProblemStatementHtml());
	            String exb = q.getExhibit();
	            if(exb != null && exb.trim().length() > 0){
	            	txt = txt + "\r\n\r\nExhibit:\r\n\r\n" + formatCsvCell(q.getExhibit(),q.isExhibitHtml());
	            	System.out.println(q.getQuestionId()+" has exhibit "+exb);
	            }
	            txt+="\r\nPlease select "+ansCount+" option(s).";
	            txt = "\""+txt+"\",";
	            bauf.write(txt);
	            bauf.write(qType+",");
	            //problem options
	            
	            int i;
	            // With four options, four quoted cells are written and i ends at 4; the padding
	            // loop then adds two empty cells, keeping six option columns.
	            for(i=0;i<options.size() && i < 6; i++){
	            	String opt = ((String[]) options.get(i))[0];
	            	boolean isHtml = Boolean.parseBoolean(((String[]) options.get(i))[3]);
	            	opt = formatCsvCell(opt, isHtml);
	            	bauf.write("\""+opt+"\",");
	            }
	            for(;i<6;i++) bauf.write(",");
	            if(options.size() > 6){
		            System.out.println(q.getQuestionId()+" has more than 6 options "+options.size());
	            }
	            // More than one character means a comma-joined list, which must be quoted; a
	            // single number or an empty value is written bare.
	            if(cor.length() > 1){
	            	bauf.write("\""+cor+"\","); 
	            }else{
	            	bauf.write(cor+",");
	            }
	            
	            //Explanation
	            String ex = "";
	            boolean expFound = false;
	            for(int j = 0; j < options.size(); j++){
	            	String optEx = ((String[]) options.get(j))[1];
	            	if(optEx != null && optEx.trim().length() > 1){
	            		boolean isHtml = Boolean.parseBoolean(((String[]) options.get(j))[3]);
	            		String str = formatCsvCell(optEx, isHtml);
	            		boolean correct =  Boolean.parseBoolean(((String[]) options.get(j))[2]);
	            		ex += "Option "+(j+1)+" is ";
	            		ex += (correct?"RIGHT. :":"WRONG. :")+str+"\r\n\r\n";
	            		expFound = true;
	            	}
	            }
	            
	            if(expFound) ex = ex+"General Explanation:\r\n";
	            if(q.getExplanation() != null && q.getExplanation().trim().length() > 0){
	            	ex=ex+formatCsvCell(q.getExplanation(), q.isExplanationHtml());
	            }
	            bauf.write("\""+ex+"\",");

	            //kArea
	            bauf.write("\""+formatCsvCell(q.getKnowledgeArea(), false)+"\"");
	            
	            //End of row
	            bauf.write("\r\n");
	            
	            // Images are only reported on the console, not written to the CSV.
	            if(q.getImages() != null && q.getImages().size() > 0){
	            	System.out.println(q.getQuestionId()+" has images.");
	            }
	            // Every 20 questions, if more follow, the file is closed and a new one started with its
	            // own header, named from the question number. For "quiz.csv" after 20 rows it is
	            // "quiz.21.csv"; the first file keeps the given name.
	            if(qNo%20 == 0 && it.hasNext()){
		            bauf.flush();
		            bauf.close();
		            // The regex puts the number before the file name's last extension, or after a
		            // file name with no dot ("quiz" gives "quiz.21").
		            FileOutputStream fos1 = new FileOutputStream(outputPath.replaceFirst("(\\.[^./\\\\]*)?$", "."+(qNo+1)+"$1"));
		            bauf = new BufferedWriter(new OutputStreamWriter(fos1, "UTF-8"));
			        // Each rolled-over file repeats the header so it can be read on its own; the
			        // hasNext test in the condition keeps a header-only file from being created
			        // after the last question.
			        csv = "Question,Question Type (multiple-choice or multi-select),Answer Option 1,Answer Option 2,Answer Option 3,Answer Option 4,Answer Option 5,Answer Option 6,Correct Response,Explanation,Knowledge Area\r\n";
	        		bauf.write(csv);
	            	
	            }
	        }
	        
	        bauf.flush();
	        bauf.close();
	        
		}catch(Exception ex){
			ex.printStackTrace();
			try{ if(bauf != null) bauf.close(); }catch(Exception e){}
			throw new RuntimeException(ex);
		}

	}
	
	/**
	 * Prints a file name with 3. inserted before its last extension, so a.xml gives a.3.xml; $13
	 * is read as group 1 followed by the digit 3, since the pattern has only two groups.
	 */
	public static void printSample(String[] args) {
		String str = "<html> data <br> asdf<p>adsf</p> ads<pre>fakdjfha </pre>dk</html>";
		String str1 = "data \r\n///adf \"ads\"///dsaf laskd fjkadf ad///adsf///";
		String fName = "C:\\works\\1z0-900\\samplequiz-1z0-900.ets-export.xml";
		fName = fName.replaceAll("(.+\\.)(\\S+)$", "$13.$2");
		System.out.println(fName);
	}
    

	
    

}
