/*
 * Modal dialog that shows one DndPanel in a centered flow-layout area above a white row of OK,
 * Reset, Show My Answer and Show Correct Answer buttons and a ChartBinder toolbar. OK is wired
 * straight to the caller's listener; the other three buttons come back to this class's
 * actionPerformed. Answers travel as HashMaps to and from the current DndPanel, so getAnswers and
 * setAnswers do nothing useful until setContent or showQuestion has installed a panel.
 */
package app.dnd.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.dnd.model.DndItem;
import app.dnd.model.QuestionSet;

public class DragDropViewer extends ModalDialog implements ActionListener{

	DndPanel content;
	Container contentPane;
		
	JPanel 		 buttonPanel = new JPanel();
	JButton      okButton = ComponentFactory.newLinkButton("OK");
	JButton      resetButton = ComponentFactory.newLinkButton("Reset");
	JButton      showCorrectButton = ComponentFactory.newLinkButton("Show Correct Answer");
	JButton      showMyAnswerButton = ComponentFactory.newLinkButton("Show My Answer");
	
	/**
	 * Created with a null argument; only the constructor that takes a JDialog owner later gives it
	 * this dialog as its owner.
	 */
	ChartBinder toolbar = new ChartBinder(null);
	
	ActionListener okListener;
	
	JPanel centerPanel = new JPanel();
	
	static Font buttonFont = new Font("Verdana", Font.PLAIN, 10);
	
	private HashMap savedAnswers;
	private QuestionSet question;
	
	public DragDropViewer(JDialog owner, String title, ActionListener ok) {
		super(owner, title, true);
		toolbar.setOwner(DragDropViewer.this);
		init(ok);
	}

	public DragDropViewer(JFrame frame, String title,ActionListener ok) {
		super(frame, title, true);
		init(ok);
	}
	
	private void init(ActionListener ok){
		this.okListener = ok;
		this.setFont(buttonFont);
		this.getContentPane().setFont(buttonFont);
		
		okButton.setFont(buttonFont);
		resetButton.setFont(buttonFont);
		showMyAnswerButton.setFont(buttonFont);
		showCorrectButton.setFont(buttonFont);
		
	    centerPanel.setLayout(new FlowLayout());
		
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(centerPanel,BorderLayout.CENTER);
		
		buttonPanel.setBackground(Color.white);
		buttonPanel.add(okButton);
		buttonPanel.add(resetButton);
		buttonPanel.add(showMyAnswerButton);
		buttonPanel.add(showCorrectButton);
		buttonPanel.add(toolbar);
		
		contentPane.add(buttonPanel,BorderLayout.SOUTH);
		
		this.setResizable(false);
				
		// The "DNDVIEW_OK" command lets a listener that is shared with other buttons tell OK
		// apart, as runDemo's listener does.
		okButton.addActionListener(ok);
		okButton.setActionCommand("DNDVIEW_OK");
		resetButton.addActionListener(this);
		showCorrectButton.addActionListener(this);
		showMyAnswerButton.addActionListener(this);
	}
	
	public HashMap getAnswers(){
		if(content!=null)
			return content.getAnswers();
		return null; 
	}
	
	public void setAnswers(HashMap answers){
		if(content!=null)
			content.setAnswers(answers);
	}
	
	/**
	 * Removes the previous panel, applies buttonFont through the new panel's tree and sizes the
	 * dialog to the panel's current size plus 6 pixels wide and 66 tall. A 757 x 250 panel gives a
	 * 763 x 316 dialog. A panel that still has size 0 x 0 gives a 6 x 66 dialog.
	 */
	public void setContent(DndPanel newContent){
		if(this.content!=null){
			centerPanel.remove(content);
			validate();
		}		
		this.content = newContent;
		applyFont(content);
		centerPanel.add(content);
		this.setSize((int)content.getSize().getWidth()+6,(int)content.getSize().getHeight()+66);
		validate();
	}
	
	/**
	 * Recurses only into JComponent children; other AWT containers get the font but their children
	 * do not.
	 */
	private void applyFont(Component c){
		c.setFont(buttonFont);
		if(c instanceof JComponent){
			Component[] children = ((JComponent)c).getComponents();
			for(Component comp:children){
				applyFont(comp);
			}
		}
	}
	
	
	public void showQuestion(QuestionSet question){
		showQuestionWithOptions(question, true, true, null);
	}
	
	/**
	 * The earlier answers are kept so that Show My Answer can bring them back. Restoring them is
	 * deferred with invokeLater so it runs on a later turn of the event queue, after setContent
	 * has validated the new panel. The runnable reads savedAnswers when it runs, not when it is
	 * queued.
	 */
	public void showQuestionWithOptions(QuestionSet question, boolean showCorrectEnabled, boolean showMyAnswerEnabled, HashMap prevAnswers){
		setContent(new DndPanel(question));
		this.question = question;
		this.savedAnswers = prevAnswers;
		showCorrectButton.setEnabled(showCorrectEnabled);
		showMyAnswerButton.setEnabled(showMyAnswerEnabled);
		if(prevAnswers!=null){
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					setAnswers(savedAnswers);
				}
			});
		}
	}

	public void actionPerformed(ActionEvent e) {
		e.getActionCommand();
		Object source = e.getSource();
		
		if(source == okButton) {
			if(this.okListener != null)
				okListener.actionPerformed(e);
		}
		
		else if(source == resetButton){
			// Requires that a panel has been installed; content is used without a null check here.
			content.reset();
		}
		
		else if(source == showCorrectButton){
			// Shows the stored associations as the answers. If any value is a String array with
			// more than one entry, a single information dialog explains that only one of several
			// correct answers is shown.
			if(question!=null && question.getAssociations()!=null){
				setAnswers(question.getAssociations());
				for(Object o : question.getAssociations().values()){
					if((o instanceof String[]) && ((String[])o).length>1){
						JOptionPane.showMessageDialog(DragDropViewer.this,"There are more than one correct answers for this question. " +
								"Only one of them is being shown.", "ETS Alert", JOptionPane.INFORMATION_MESSAGE);
						break;
					}
				}
			}
		}
		
		else if(source == showMyAnswerButton){
			// Does nothing when no earlier answers were passed in.
			if(savedAnswers != null){
				setAnswers(savedAnswers);
			}
		}
		
	}
	
	
	//For Testing
	public static void runDemo(String[] args) throws Exception{
		// Builds two panels from the same six items and shows the first. OK re-shows the first
		// panel, logs both panels' answers and restores the captured answers after 5 seconds on
		// the event thread. Reset, which also clears the current panel through actionPerformed,
		// switches to the second panel.
		JFrame frame = new JFrame();
		frame.setSize(300, 399);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
		final DragDropViewer viewer = new DragDropViewer(frame,"Dnd Questions",null);
		
		ArrayList comps = new ArrayList();
		comps.add(new DndItem("A","AAA","LABEL",0,0,10,10,false,false,false));
		comps.add(new DndItem("NonRes","Non Reusable","MOVABLE",0,0,100,10,true,false,false));
		comps.add(new DndItem("C","","TEXTFIELD",15,10,10,50,false,false,false));
		comps.add(new DndItem("RES","Reusable","MOVABLE",0,0,200,50,true,false,true));
		comps.add(new DndItem("E","TargetE","TARGET",20,1,10,150,false,true,false));
		comps.add(new DndItem("F","TargetF","TARGET",20,1,100,150,false,true,false));
		// Arguments are width 757, height 250, no image data and the item list.
		final DndPanel dp = new DndPanel(757,250,null,comps);
		final DndPanel dp2 = new DndPanel(500,250,null,comps);
		
		viewer.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		viewer.setContent(dp);
		viewer.setVisible(true);
		
		ActionListener a = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if("DNDVIEW_OK".equals(e.getActionCommand())){
						System.out.println("BEFORE displaying dp : DP : " + dp.getAnswers() + " DP2 : " + dp2.getAnswers());
						final HashMap map = dp.getAnswers();
						viewer.setContent(dp);
						System.out.println("AFTER displaying dp DP : " + dp.getAnswers() + " DP2 : " + dp2.getAnswers());
						Thread t = new Thread(){
							public void run() {
								try {
									Thread.sleep(5000);
									SwingUtilities.invokeLater(new Runnable(){
										public void run() {
											dp.setAnswers(map);
											System.out.println("AFTER setting dp DP : " + dp.getAnswers() + " DP2 : " + dp2.getAnswers());
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
						};
						t.start();		
				}else{
					System.out.println("BEFORE displaying dp2 : DP : " + dp.getAnswers() + " DP2 : " + dp2.getAnswers());
					viewer.setContent(dp2);
					System.out.println("AFTER displaying dp2 DP : " + dp.getAnswers() + " DP2 : " + dp2.getAnswers());
				}
			}
		};
		viewer.okButton.addActionListener(a);
		viewer.resetButton.addActionListener(a);
	}
		
}
