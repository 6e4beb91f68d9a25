package quiz.export;

import java.util.ArrayList;

/**
 * One question as the readers and exporters of this package see it. Each entry of the options
 * list is a String[]{text, explanation, "true"/"false" (correct), "true"/"false" (text is HTML)}.
 */
public class Question {
	private String questionId;
	private String problemStatement;
	private boolean problemStatementHtml;
	private String exhibit;
	private boolean exhibitHtml;
	private String explanation;
	private boolean explanationHtml;
	private String knowledgeArea;
	private ArrayList options;
	private ArrayList images;

	public String getQuestionId() {
		return questionId;
	}

	public String getProblemStatement() {
		return problemStatement;
	}

	public void setProblemStatement(String problemStatement) {
		this.problemStatement = problemStatement;
	}

	public boolean isProblemStatementHtml() {
		return problemStatementHtml;
	}

	public String getExhibit() {
		return exhibit;
	}

	public boolean isExhibitHtml() {
		return exhibitHtml;
	}

	public String getExplanation() {
		return explanation;
	}

	public boolean isExplanationHtml() {
		return explanationHtml;
	}

	/**
	 * The exam objective the question belongs to; HtmlSummaryExporter and TopicSetHtmlExporter
	 * group by it, so it must be set before those run.
	 */
	public String getKnowledgeArea() {
		return knowledgeArea;
	}

	public void setKnowledgeArea(String knowledgeArea) {
		this.knowledgeArea = knowledgeArea;
	}

	public ArrayList getOptions() {
		return options;
	}

	public void setOptions(ArrayList options) {
		this.options = options;
	}

	public ArrayList getImages() {
		return images;
	}
}
