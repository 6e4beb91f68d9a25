/*
 * Static helpers that build Swing components with a shared look. The static initializer runs
 * before any helper is used: it builds focus key sets that add the arrow keys, writes Verdana
 * fonts into the global UIManager defaults through applyFonts, reads an optional hex text colour
 * from the "textcolor" system property, and then sets the size scale back to 1. Most new*
 * factories then apply textColor to what they create. The create*, label, icon and similar methods
 * at the end only delegate to the factories above.
 */
package app.dnd.view;

import app.common.AppConfig;
import com.l2fprod.common.swing.JLinkButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreeModel;


public class ComponentFactory {
	/**
	 * Foreground for the buttons made by newLinkButton and newHyperlinkButton; those buttons use
	 * this colour and ignore textColor.
	 */
	public static Color linkColor = new Color(0,102,200);
	public static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	public static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	/**
	 * This single Insets object is assigned to every GridBagConstraints that gridBagConstraints
	 * and gridBagCopy return. Changing the insets of one returned object therefore changes them
	 * for all of them.
	 */
	private static Insets padding = new Insets(2, 5, 2, 5);
	
	/**
	 * Empty attribute set, so text inserted by StyledTextPane.replaceText carries no character
	 * styling of its own.
	 */
	static SimpleAttributeSet plainAttributes = new SimpleAttributeSet();
	
	public static HyperlinkOpener linkListener = new HyperlinkOpener(); // a single instance handles links for all HTML Panels.
	
	//Default traversal keys of a plain panel, used by newFocusPanel()
	static JPanel focusPanel = new JPanel();
	/**
	 * Filled in the static initializer with JPanel's default forward keys plus RIGHT;
	 * newFocusPanel installs it.
	 */
	public static Set forwardFocusKeys;
	/**
	 * Filled in the static initializer with JPanel's default backward keys plus LEFT.
	 */
	public static Set backwardFocusKeys;
	
	// JPanel's default forward and backward traversal keys; the focus panels extend them with RIGHT and LEFT.
	public static Set defaultForwardKeys = focusPanel.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
	public static Set defaultBackwardKeys;
   
	static{
		KeyStroke right = KeyStroke.getKeyStroke("RIGHT");
		// The defaults are copied into a new HashSet so that adding RIGHT leaves the set returned
		// by getFocusTraversalKeys unchanged.
		forwardFocusKeys = new HashSet(defaultForwardKeys);
		forwardFocusKeys.add(right);
				
		
		defaultBackwardKeys = focusPanel.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		KeyStroke left = KeyStroke.getKeyStroke("LEFT");
		backwardFocusKeys = new HashSet(defaultBackwardKeys);
		backwardFocusKeys.add(left);
		
		applyFonts(new FontUIResource("Verdana", Font.BOLD, 10+FontScaler.fontSizeOffset),new FontUIResource("Verdana", Font.PLAIN, 10+FontScaler.fontSizeOffset),new FontUIResource("Verdana", Font.PLAIN, 12+FontScaler.fontSizeOffset));
		textColor = null;
		try{
			//In case user wants the foreground color for various components to be something other than
			//the default, s/he can pass that color in as a system property called "textcolor". E.g.
			//the property could be >textcolor=000000 or >textcolor=0000FF
			//If not set, the default behavior is used.
			if(System.getProperty("textcolor") != null)
				textColor = new Color(Integer.parseInt(System.getProperty("textcolor"), 16));
		}catch(Exception e){}
		
		// After this line scaled() returns its argument unchanged until applyFonts is called
		// again.
		scale = 1; //10/10
	}
	
	public static class StyledTextPane extends JTextPane{
		/**
		 * Clears the whole document and inserts the new text as plain text. Any exception from the
		 * document is swallowed, so the pane can be left empty if the insert fails after the
		 * remove.
		 */
		public void replaceText(boolean isHtml, String text){
			StyledDocument doc = getStyledDocument();
			try {
				doc.remove(0, doc.getLength());
				doc.insertString(0, text, plainAttributes);
			} catch (Exception e) {}
		}
	}
	
	
	public static class HyperlinkOpener implements HyperlinkListener{
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
				String url = "" + (e.getURL() != null ? e.getURL() : e.getDescription());
				if(url.contains("://") == false)
					url = "http://" + url;
				AppConfig.openUrl(url);
			}
		}
	}
	
	/**
	 * The keys go into the WHEN_IN_FOCUSED_WINDOW map, so they fire while any component in the
	 * same window has focus. They only have an effect if the component's action map holds actions
	 * with these names.
	 */
	public static void bindScrollKeys(JComponent forComponent){
		InputMap im = forComponent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke("DOWN"), "positiveUnitIncrement");
		im.put(KeyStroke.getKeyStroke("UP"), "negativeUnitIncrement");
		im.put(KeyStroke.getKeyStroke("PAGE_DOWN"), "positiveBlockIncrement");
		im.put(KeyStroke.getKeyStroke("PAGE_UP"), "negativeBlockIncrement");
		im.put(KeyStroke.getKeyStroke("END"), "maxScroll");
		im.put(KeyStroke.getKeyStroke("HOME"), "minScroll");
	}
	
	/**
	 * The buffer is sized from available() and filled by repeated reads until it is full. If the
	 * stream ends first, an exception is thrown; that case, a missing resource, or any other
	 * failure makes the method return null. Toolkit.createImage decodes asynchronously, so the
	 * image may still be loading when it is returned.
	 */
	public static Image loadImage(String name){
		Image image = null;
		try(InputStream tempStream = ComponentFactory.class.getResourceAsStream(name)){
			byte[] b = new byte[tempStream.available()];
			
			int from = 0;
			while(from < b.length){
				int read = from;
			    // read returns -1 at end of stream, which aborts the load before the buffer is
			    // full.
			    if((read = tempStream.read(b, from, b.length-from)) < 0){
			    	throw new Exception();
			    }
			    from += read;
			}
			image = java.awt.Toolkit.getDefaultToolkit().createImage(b);
		}catch(Exception e){}
		return image;
	}
	
	/**
	 * Reads the resource with a single read call. prepareImage then starts decoding and the loop
	 * polls checkImage every 100 ms until the ALLBITS flag shows the whole image is loaded. Any
	 * exception returns null.
	 */
	public static Image loadImageSync(String name){
		try(InputStream tempStream = ComponentFactory.class.getResourceAsStream(name)){
			byte[] b = new byte[tempStream.available()];
			tempStream.read(b);
			Image image = java.awt.Toolkit.getDefaultToolkit().createImage(b);
			java.awt.Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);
			
	        final int loadCompleted = ImageObserver.ALLBITS;
	        
	        while((java.awt.Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null) & loadCompleted) == 0){
	        	try{Thread.sleep(100);}catch(Exception e){}
	        }
	        return image;
		}catch(Exception e){
		}
		return null;
	}
	
	/**
	 * On any failure, including a resource that is not found, the stack trace is printed and null
	 * is returned.
	 */
	public static ImageIcon loadIcon(String name){
		try(InputStream tempStream = ComponentFactory.class.getResourceAsStream(name)){
			byte[] b = new byte[tempStream.available()];
			tempStream.read(b);
	        return new ImageIcon(b);
		}catch(Exception e){ 
			e.printStackTrace();
		}
		return null;
	}
	
	public static ImageIcon loadIconDefault(String name){
		return loadIconChecked(name, 0);
	}
	
	/**
	 * A name ending in "ico", in any letter case, throws a RuntimeException; every other name is
	 * loaded through loadIcon.
	 */
	public static ImageIcon loadIconChecked(String name, int hashcode){
		if(name.toLowerCase().endsWith("ico")){
			throw new RuntimeException("Not Implemented. Please contact support@vendor.example");
		}
		return loadIcon(name);
	}
	
	public static double scale;
	/**
	 * Writes into the global UIDefaults, so only components created after the call pick up these
	 * fonts. The tree font keeps the current tree font's family and style when that font is at
	 * least as large as treeFont, and only takes treeFont's size. Otherwise it becomes treeFont's
	 * family in plain style. For example, a current size of 11 and a treeFont size of 12 gives a
	 * plain 12-point font in treeFont's family.
	 */
	public static void applyFonts(FontUIResource boldFont,FontUIResource plainFont,FontUIResource treeFont){
		UIDefaults defaults = UIManager.getDefaults();
		defaults.put("TextArea.font", plainFont);
		defaults.put("Label.font", plainFont);
		defaults.put("Button.font", boldFont);
		defaults.put("CheckBox.font",plainFont);
		defaults.put("ComboBox.font",plainFont);
		defaults.put("TextPane.font", plainFont);
		defaults.put("TextField.font",plainFont);
		defaults.put("RadioButton.font",plainFont);
		defaults.put("Table.font",plainFont);
		defaults.put("EditorPane.font",plainFont);
		defaults.put("TabbedPane.font", plainFont);
		defaults.put("TableHeader.font", boldFont);
		
		defaults.put("TitledBorder.font", boldFont);
		// Requires the look and feel to supply a FontUIResource under "Tree.font"; a different
		// type fails the cast.
		FontUIResource font = (FontUIResource)defaults.get("Tree.font");
		FontUIResource newFont;
		if(font.getSize() >= treeFont.getSize()){
			newFont = new FontUIResource(font.getName(), font.getStyle(), treeFont.getSize());
		}else{
			newFont = new FontUIResource(treeFont.getName(), Font.PLAIN, treeFont.getSize()); 
		}
		defaults.put("Tree.font", newFont);		
		// The scale is the plain font size over 10, so a 12-point plain font gives 1.2.
		scale = ((double)plainFont.getSize())/10;
	}
	
	/**
	 * The result is truncated toward zero: with a scale of 1.2, scaled(16) is 19.2, which becomes
	 * 19.
	 */
	public static int scaled(int normal){
		return (int)(scale*normal);
	}
	
	/**
	 * Sums the display-mode width and height of every screen and wraps any coordinate larger than
	 * the sum by subtracting the sum repeatedly. With totals of 3840 by 1080, x = 4000 becomes
	 * 160. Values equal to the total and negative values are returned unchanged. If the screen
	 * query throws, the input point is returned.
	 */
	public static Point clampToScreens(int x, int y, Component c){
		try{
			GraphicsDevice [] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
			int totalW = 0; int totalH = 0;
			for(int i = 0; i < devices.length; i++){
				totalW += devices[i].getDisplayMode().getWidth();
				totalH += devices[i].getDisplayMode().getHeight();
			}
			
			int _x = x; int _y = y;
			while(_x > totalW){
				_x = _x - totalW;
			}
			
			while(_y > totalH){
				_y = _y - totalH;
			}
			return new Point(_x, _y);
		}catch(Exception e){}
		return new Point(x, y);
	}
	
	
	public static GridBagConstraints gridBagConstraints(int column, int row, int width, int height, double xWeight, double yWeight, int fill){
		GridBagConstraints gbc	= new GridBagConstraints();
		gbc.gridx=column;
		gbc.gridy=row;
		gbc.gridwidth=width;
		gbc.gridheight=height;
		gbc.fill=fill;
		gbc.weightx=xWeight;
		gbc.weighty=yWeight;
		gbc.insets=padding;
		return gbc;
	}
	
	/**
	 * Builds exactly the same constraints as gridBagConstraints, sharing the same padding Insets
	 * object.
	 */
	public static GridBagConstraints gridBagCopy(int column, int row, int width, int height, double xWeight, double yWeight, int fill){
		GridBagConstraints gbc	= new GridBagConstraints();
		gbc.gridx=column;
		gbc.gridy=row;
		gbc.gridwidth=width;
		gbc.gridheight=height;
		gbc.fill=fill;
		gbc.weightx=xWeight;
		gbc.weighty=yWeight;
		gbc.insets=padding;
		return gbc;
	}

	/**
	 * Null means the look-and-feel default is kept. The factories read this field when they create
	 * a component, so changing it affects only components created afterwards.
	 */
	public static volatile Color textColor;
	public static JLabel newLabel(String label){
		JLabel ret = new JLabel(label);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	public static JList newList(){
		JList ret = new JList();
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JCheckBox newCheckBox(String text){
		JCheckBox ret = new JCheckBox(text);
		// Opaque, so the check box paints its own background instead of letting the parent show
		// through.
		ret.setOpaque(true);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JRadioButton newRadioButton(String text){
		JRadioButton ret = new JRadioButton(text);
		ret.setOpaque(true);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JRadioButton newEmptyRadioButton(){
		JRadioButton ret = new JRadioButton();
		ret.setOpaque(true);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JTabbedPane newTabbedPane(){
		JTabbedPane ret = new JTabbedPane();
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JTree newTree(TreeModel model){
		// The tree returned is a TreeView built on the given model.
		TreeView ret = new TreeView(model);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JScrollPane newScrollPane(JComponent child){
		JScrollPane ret = null;
		// A null child gives an empty scroll pane whose view can be set later.
		if(child == null)
			ret = new JScrollPane();
		else
			ret = new JScrollPane(child);
		
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JTextField newTextField(){
		JTextField ret = new JTextField();
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JTextArea newTextArea(){
		JTextArea ret = new JTextArea();
		// Wraps at word boundaries instead of showing one long line.
		ret.setLineWrap(true);
		ret.setWrapStyleWord(true);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static NumberField newResizableField(){
		return newResizableFieldSized(-1);
	}
	
	public static NumberField newResizableFieldSized(int numColumns){
		NumberField ret;
		// -1 selects the no-argument NumberField constructor; any other value is passed on as the
		// column count.
		if(numColumns == -1)
			ret = new NumberField();
		else
			ret = new NumberField(numColumns);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JButton newLinkButton(String text){
		JButton ret = new JLinkButton(text);
		ret.setForeground(linkColor);
		return ret;
	}
	
	public static JButton newIconButton(String imagePath){
		// loadIcon returns null when the resource is missing, which leaves the button without an
		// icon.
		JButton ret = new JLinkButton();
		ret.setIcon(loadIcon(imagePath));
		return ret;
	}
	
	public static JButton newHyperlinkButton(String text){
		JButton ret = new JLinkButton(text);
		ret.setForeground(linkColor);
		return ret;
	}
	
	public static JComboBox newComboBox(){
		JComboBox ret = new JComboBox();
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JComboBox newComboBoxWithItems(Object items[]){
		JComboBox ret = new JComboBox(items);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JEditorPane newNoWrapEditorPane(){
		// The pane's width follows the viewport of an enclosing scroll pane, so there is no
		// horizontal scrolling. Its height does not follow the viewport, so it can scroll
		// vertically.
		JEditorPane ret = new JEditorPane(){
			public boolean getScrollableTracksViewportHeight(){ return false; }
			public boolean getScrollableTracksViewportWidth(){ return true; }
		};
		ret.addHyperlinkListener(ComponentFactory.linkListener);
		// Makes styled content use the component's own font and foreground where the text does not
		// set them.
		ret.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JEditorPane newEditorPane(){
		JEditorPane ret = new JEditorPane();
		ret.addHyperlinkListener(ComponentFactory.linkListener);
		ret.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		// Makes the HTML document ignore a charset declared in a meta tag of the loaded content.
		ret.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static JTextPane newStyledTextPane(){
		StyledTextPane ret = new StyledTextPane();
		if(textColor != null)
			ret.setForeground(textColor);
		return ret;
	}
	
	public static TableView newTable(TableModel model){
		return new TableView(model);
	}
	
	public static TableView newEmptyTable(){
		return new TableView();
	}
	/**
	 * Limits its preferred width to the width of the window that DialogHelper.windowOf returns for
	 * it. Each call also resets the maximum size to that width with unbounded height.
	 */
	public static class BoundedPanel extends JPanel{
		public Dimension getPreferredSize(){
			Dimension base = DialogHelper.windowOf(this).getSize();
			setMaximumSize(new Dimension(base.width, Integer.MAX_VALUE));
			Dimension pps = super.getPreferredSize();
			if(pps.width > base.width){
				pps.width = base.width;				
			}
			return pps;
		}
		
		public void setSize(Dimension d){
			Dimension base = DialogHelper.windowOf(this).getSize();
			
			// The caller's Dimension object is changed in place when its width is clamped.
			if(d.width > base.width){
					d.width = base.width;
					System.out.println("changing ejp width = " + d.width);
			}			
			super.setSize(d);
		}
	}
	
	/**
	 * Sets the maximum width to the window's width on each call but returns the unclamped
	 * preferred size.
	 */
	public static class BoundedEditorPane extends JEditorPane{
		public Dimension getPreferredSize(){
			Dimension base = DialogHelper.windowOf(this).getSize();
			setMaximumSize(new Dimension(base.width, Integer.MAX_VALUE));
			return super.getPreferredSize();
		}
	}
	
	/**
	 * Tab and RIGHT move focus forward and Shift-Tab and LEFT move it back, because the sets are
	 * the JPanel defaults plus the arrow keys.
	 */
	public static JPanel newFocusPanel(){
		JPanel p = new JPanel();
		p.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardFocusKeys);
	    p.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardFocusKeys);		 
		if(textColor != null)
			p.setForeground(textColor);
		return p;
	}
	
	/**
	 * Makes the bar scroll by a scaled 16 pixels per unit instead of one.
	 */
	public static void styleScrollBar(JScrollBar bar){
		bar.setUnitIncrement(scaled(16));
	}
	
	// Other names the callers use for the members above.
	
	public static JButton button(String text){
		return newLinkButton(text);
	}
	
	public static JButton createButton(String text){
		return newLinkButton(text);
	}
	
	public static JCheckBox createCheckBox(String text){
		return newCheckBox(text);
	}
	
	public static GridBagConstraints createConstraints(int column, int row, int width, int height, double xWeight, double yWeight, int fill){
		return gridBagConstraints(column, row, width, height, xWeight, yWeight, fill);
	}
	
	public static JEditorPane createEditorPane(){
		return newEditorPane();
	}
	
	public static JLabel createLabel(String label){
		return newLabel(label);
	}
	
	public static JList createList(){
		return newList();
	}
	
	public static GridBagConstraints createPaddedConstraints(int column, int row, int width, int height, double xWeight, double yWeight, int fill){
		// Returns the same constraints as createConstraints, because gridBagCopy and
		// gridBagConstraints build identical objects.
		return gridBagCopy(column, row, width, height, xWeight, yWeight, fill);
	}
	
	public static JScrollPane createScrollPane(JComponent child){
		return newScrollPane(child);
	}
	
	public static JTextField createTextField(){
		return newTextField();
	}
	
	public static GridBagConstraints gridBag(int column, int row, int width, int height, double xWeight, double yWeight, int fill){
		return gridBagConstraints(column, row, width, height, xWeight, yWeight, fill);
	}
	
	public static GridBagConstraints gridConstraints(int column, int row, int width, int height, double xWeight, double yWeight, int fill){
		return gridBagConstraints(column, row, width, height, xWeight, yWeight, fill);
	}
	
	public static JEditorPane htmlPane(){
		return newEditorPane();
	}
	
	public static ImageIcon icon(String name){
		return loadIcon(name);
	}
	
	public static JLabel label(String label){
		return newLabel(label);
	}
	
	/**
	 * Shares its name with the scale field but only delegates to scaled.
	 */
	public static int scale(int normal){
		return scaled(normal);
	}
	
	public static JTextArea textArea(){
		return newTextArea();
	}
}
