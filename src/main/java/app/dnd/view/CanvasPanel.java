/*
 * Shows a white panel that paints a background image built from raw image bytes, or a light grid
 * when no image is set, and positions its children with a CanvasLayout. toQuestion copies the
 * panel's current size, the stored image bytes and every item in the layout's itemMap into a new
 * QuestionSet, so the panel must be laid out before that call for the size to mean anything.
 */
package app.dnd.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import app.dnd.model.DndItem;
import app.dnd.model.QuestionSet;

public class CanvasPanel extends JPanel implements MouseListener,ComponentListener,ActionListener{

	Icon backgroundIcon;
	JComponent overlay;
	
	HashMap componentMap = new HashMap();
	CanvasLayout canvasLayout = new CanvasLayout();
	
	byte[] imageData;
	
	public CanvasPanel(){
		this.setOpaque(true);
		this.setBackground(Color.white);
		this.setLayout(canvasLayout);
	}
	
	/**
	 * A null or empty array clears both the icon and the stored bytes, and so does any exception
	 * while building the ImageIcon. The repaint at the end makes paintComponent switch between the
	 * image and the grid.
	 */
	public void setImageData(byte[] imageData){
		try{
			if(imageData!=null && imageData.length>0){
				backgroundIcon = new ImageIcon(imageData);
				this.setOpaque(true);
				this.imageData = imageData;
			}else{
				backgroundIcon = null;
				this.imageData = null;
			}
		}catch(Exception e){
			backgroundIcon = null;
			this.imageData = null;
			System.out.println("Unable to create ImageIcon : " + imageData);
		}
		repaint();
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(backgroundIcon!=null){
			// The icon is drawn unscaled at the top-left corner; any area it does not cover keeps
			// the white background that super.paintComponent filled.
			backgroundIcon.paintIcon(this,g,0,0);
		}else{
			// no background image: draw a light grid
			int w = getSize().width;
			int h = getSize().height;
			int step = 15;
			
			g.setColor(Color.lightGray);
			
			// Lines start one step in from the edge, so a panel 40 pixels high gets horizontal
			// lines at y = 15 and y = 30 and none at y = 0.
			for (int i = step; i < h; i += step) {
				g.drawLine(0, i, w, i);
			}
			for (int i = step; i < w; i += step) {
				g.drawLine(i, 0, i, h);
			}
		}
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	public void componentHidden(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentResized(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}

	public void actionPerformed(ActionEvent e) {
		e.getSource();
	}
	
	public QuestionSet toQuestion(){
		QuestionSet q = new QuestionSet();
		q.setWidth((int)getSize().getWidth());
		q.setHeight((int)getSize().getHeight());
		q.setImagedata(imageData);
		// The keys are copied to an array first and each item is added in the order that array
		// yields. The size comes from getSize(), which is 0 x 0 before the panel has been laid
		// out.
		Object[] keys = canvasLayout.itemMap.keySet().toArray();
		for(Object key : keys){
			DndItem item = (DndItem)canvasLayout.itemMap.get(key);
			q.addComponent(item);
		}
		return q;
	}
}
