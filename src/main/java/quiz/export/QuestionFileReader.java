/*
 * Loads a plain-text question paper and its answer file into Question objects. parseQuestions maps
 * each question number to a question with four options from (a) to (d), all flagged not correct.
 * loadAnswers reads number-letter pairs from the file named by the path plus .ans.txt.
 * loadQuestions marks each answered option correct and returns the questions in ascending number
 * order.
 */
package quiz.export;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionFileReader implements QuestionSource{

    
    /**
     * A number and a dot start each question; the statement runs lazily to (a), markers match in
     * either case, and option (d) runs until the next digits followed by a dot or the end of the
     * text.
     */
    static Pattern questionPattern = Pattern.compile("\\s*(\\d+)\\.\\s*(.+?)\\(a\\)(.+?)\\(b\\)(.+?)\\(c\\)(.+?)\\(d\\)(.+?)(?=\\d+\\.|$)",
                                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Matches one answer line such as "12. (b)" or "12. (B)".
     */
    static Pattern answerPattern = Pattern.compile("\\s*(\\d+)\\s*\\.\\s*\\(([abcd])\\).*", Pattern.CASE_INSENSITIVE);

    @Override
    public HashMap createMap() throws Exception{
        
        // Returns a new empty map on each call.
        return new HashMap();
    
    }
    
    @Override
    public ArrayList loadQuestions(String filePath) throws Exception {
        // Sorted by question number; each answer is looked up by that number, and an answer with no
        // parsed question is skipped.
        TreeMap ret = new TreeMap(parseQuestions(filePath));
        // A paper at paper.txt needs its answers in paper.txt.ans.txt.
        ArrayList answers = loadAnswers(filePath + ".ans.txt");
        Iterator itr = answers.iterator();
        while (itr.hasNext()) {
            Object[] answer = (Object[]) itr.next();
            if(ret.get(answer[0]) == null) continue;

            // Letter to option index: 'a' is 97, so 'c' (or 'C') gives 2.
            int ansPos = ((String)answer[1]).toLowerCase().charAt(0) - 97;
            System.out.println("setting answer for " + answer[0]);
            ((String[]) ((Question)ret.get((Integer)answer[0])).getOptions().get(ansPos))[2] = "true";
        }
        
      return new ArrayList(ret.values());
    }

    public static void printQuestionCount(String[] args) throws Exception{
        System.out.println(new QuestionFileReader().loadQuestions("C:\\temp\\LLB Papers V2\\UP CJ 2012\\MP CJ 2012.txt").size());
    }
    
    public static HashMap parseQuestions(String filePath) throws Exception{
        HashMap ret = new HashMap();
    
        //load contents from file
        FileInputStream fis = new FileInputStream(filePath);
        // The whole file is read in one call and decoded with the platform default charset.
        byte[] buf = new byte[fis.available()];
        fis.read(buf);
        fis.close();
        
        String content = new String(buf);
        Matcher matcher = questionPattern.matcher(content);
        int count = 0;
        while(matcher.find()){
            count++;
            if(count == 98) System.out.println("doing 98");
            Question q = new Question();
            
            q.setProblemStatement(matcher.group(2).trim());
            ArrayList options = new ArrayList();
            q.setOptions(options);
            // Option layout shared with the exporters: text, explanation (null here), correct
            // flag, HTML flag.
            options.add(new String[]{matcher.group(3).trim(),null, "false", "false"});
            options.add(new String[]{matcher.group(4).trim(),null,"false","false"});
            options.add(new String[]{matcher.group(5).trim(),null,"false","false"});
            options.add(new String[]{matcher.group(6).trim(),null,"false","false"});
            System.out.println(count+" --- "+matcher.group(1));
            // A repeated question number replaces the earlier question.
            ret.put(Integer.parseInt(matcher.group(1)), q);
        }
    
        return ret;
    }

    public static ArrayList loadAnswers(String filePath) throws Exception{
        ArrayList ret = new ArrayList();
    
        //load contents from file
        FileInputStream fis = new FileInputStream(filePath);
        byte[] buf = new byte[fis.available()];
        fis.read(buf);
        fis.close();
        
        String content = new String(buf);
        Matcher matcher = answerPattern.matcher(content);
        int count = 0;
        while(matcher.find()){
            count++;
            System.out.println("Ans - "+matcher.group(1)+" --- "+count+" "+matcher.group(2));
            // Answers keep their file order and the letter's case; loadQuestions lowercases the
            // letter.
            ret.add(new Object[]{Integer.parseInt(matcher.group(1)), matcher.group(2)});
        }
        
        return ret;
    }
    
}
