package quiz.export;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A class that creates html files containing the selected questions
 * Files are created set-wise from each topic
 */
public class TopicSetHtmlExporter implements QuestionExporter{

    private String outputDir = "c:\\works\\CivilJudgeExam\\CJQuestHtmlQuestions\\";
    private HashMap topicFiles = new HashMap();
    int fileCount = 0;
    
    private BufferedWriter openSetWriter(String topic, int set)throws Exception{
    	String topic_filename = topic.replace(' ', '_');
        // The file name depends on topic and set number, with spaces in the topic changed to
        // underscores.
        String filePath = outputDir+"anand_CJQCore_"+topic_filename+"_set"+set+".html";
        ArrayList tFiles = (ArrayList)topicFiles.get(topic);
        if(tFiles == null){
        	tFiles = new ArrayList();
        	topicFiles.put(topic, tFiles);
        }
        // The bare file name is recorded per topic so the index can link to every set.
        tFiles.add("anand_CJQCore_"+topic_filename+"_set"+set+".html");

        FileOutputStream fos = new FileOutputStream(filePath);
        BufferedWriter bauf = new BufferedWriter(new OutputStreamWriter(fos));
        
        bauf.write("<html lang=\"en-us\">\r\n");
        bauf.write("<head>\r\n");
        bauf.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">\r\n");
        bauf.write("<title>Anand's CJQuest Core - Objective Questions on "+topic+" - Set "+set+"</title>\r\n");
        bauf.write("</head>\r\n");
        bauf.write("<body style=\"background-image: url(watermark.jpg);\">\r\n");
        bauf.write("<h3>Anand's CJQuest Core - Objective Questions on "+topic+" - Set "+set+"</h3>\r\n");
        return bauf;
    }

	@Override
	public void export(ArrayList questions, HashMap areaMap, HashMap topicMap, String outputPath) {
		BufferedWriter bauf = null, outAuf = null;
		try{
			// The folder given replaces the default one.
			if(outputPath != null) outputDir = new java.io.File(outputPath).getPath() + java.io.File.separator;
            int qno = 0;
			int setNo = 0;
            String topic = null;
            //open and write header
            // One run of files per topic; each topic scans the whole question list and keeps only
            // questions whose knowledge area equals the topic key.
            for(Map.Entry entry: (Set<Map.Entry>)topicMap.entrySet()){
            	setNo = 0;
            	topic = (String) entry.getKey();
            	// Set numbers start at 1 for each topic.
            	bauf = this.openSetWriter(topic, ++setNo);
            	qno = 0;
                Iterator it = questions.iterator();
                while (it.hasNext()) {
                    Question q = (Question)it.next();
                    if(!topic.equals(q.getKnowledgeArea()) || q.getOptions() == null) continue;
                    // The next set is opened only when a question for it comes.
                    if(bauf == null) bauf = this.openSetWriter(topic, ++setNo);
                    
                    //write statement
                    bauf.write("<br><b>Q. No. "+(qno+1)+"</b><br>\r\n");
                    // The statement is written raw, with no HTML escaping.
                    bauf.write("<b>"+q.getProblemStatement()+"</b><br>\r\n");

                    //get correct answer option letter
                    char cor = 'a';
                    
                    char ch = 'a';
                    //problem options
                    ArrayList options = q.getOptions();
                    if (options != null && options.size() > 0) {
                        Iterator itr = options.iterator();
                        while (itr.hasNext()) {
                            String[] option = (String[])itr.next();
                            bauf.write("(" + ch + ") "+option[0]+"<br>");
                            // is it the correct option?
                            if("true".equals(option[2])) {
                              // Only the last correct option is kept; with no correct option, 'a'
                              // is shown.
                              cor = ch ;
                            }
                            ch++;
                         }
                    }
            		// The white font hides the answer until the reader selects the text.
            		bauf.write("<br><b>Select this line to see correct answer  : <font color=\"white\">"+cor+"</font></b>\r\n");
                    bauf.write("<br><br><hr>\r\n");
                    qno++;
                    // Each set holds 50 questions. After the 50th the file is closed; the next set
                    // is opened by the next question of the topic, if any.
                    if(qno%50 == 0){
                        //finish and close file
                        bauf.write("</body>");
                        bauf.write("</html>");
                        bauf.flush();
                        bauf.close();
                        bauf = null;
                    }
                    
                    
                }
        
                // The last set, unless closed after its 50th question, is finished and closed.
                if(bauf != null){
                    bauf.write("</body>");
                    bauf.write("</html>");
                    bauf.flush();
                    bauf.close();
                }
			}
            
            //create the index file to open all papers quickly
            outAuf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputDir+"index.html")));
            outAuf.write("<html lang=\"en-us\">\r\n");
            outAuf.write("<head>\r\n");
            outAuf.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">\r\n");
            outAuf.write("<title>Anand's CJQuest Core - Objective Questions for Civil Judge Exams</title>\r\n");
            outAuf.write("</head>\r\n");
            outAuf.write("<body style=\"background-image: url(watermark.jpg);\">\r\n");
            outAuf.write("<center><h3>Anand's CJQuest Core - Objective Questions on Core Topics for Civil Judge Exams</h3></center>\r\n");
            // The total counts every question passed in, including those whose area matches no
            // topic.
            outAuf.write("<center><h4>Total Questions : " +questions.size()+"</h4></center>\r\n");
            outAuf.write("<ol>");
            for(Map.Entry entry: (Set<Map.Entry>)topicMap.entrySet()){
            	outAuf.write("<li><h3>"+entry.getKey()+"</h3>\r\n");
            	ArrayList list = (ArrayList)topicFiles.get(entry.getKey());
            	outAuf.write("<ol>");
            	int i = 0;
            	for(Object fileName: list){
            		// Links point under "/cjexampapers/", so the set files must be served from
            		// that path.
            		outAuf.write("<li><a href=\"/cjexampapers/"+fileName+"\">"+entry.getKey()+" Set "+(++i)+"</a></li>\r\n");
            	}
            	outAuf.write("</ol></li>\r\n");
            }
            outAuf.write("</ol>");
            outAuf.write("</body>");
            outAuf.write("</html>");
            outAuf.flush();
            outAuf.close();

        }catch(Exception ex) {
            ex.printStackTrace();
            try{ if(bauf != null) bauf.close(); if(outAuf != null) outAuf.close(); }catch(Exception e){}
            throw new RuntimeException(ex);
        }
	}

}
