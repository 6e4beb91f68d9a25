package app.dnd.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

/**
 * Prints a component scaled to the page width, splitting it across as many pages as its height
 * needs.
 */
public class ComponentPrinter implements Printable {
	private Component component;

	/**
	 * Print the component
	 * 
	 * @param component
	 *            the component to be printed
	 */
	public static void printComponent(Component component) {
		new ComponentPrinter(component).showPrintDialog();
	}
	

    
    /**
     * Create a ComponentPrinter that will print a component.
     * 
     * @param component  the component to be printed
     */
    public ComponentPrinter(Component component) {
        this.component = component;
    }
    

    
    /**
     * Display a dialog that lets the user choose a printer
     * and print settings.
     */
    public void showPrintDialog() {



        PrinterJob printJob = PrinterJob.getPrinterJob();



        printJob.setPrintable(this);
        if (printJob.printDialog()) {
            try { 
                printJob.print();
            } catch(PrinterException pe) {
                System.out.println("Error printing: " + pe);
                JOptionPane.showMessageDialog(component, "Error printing: " + pe.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Double buffering is turned off while painting so the component draws straight onto the
     * printer graphics. It is turned on again afterwards, even if it was off before.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        Graphics2D g2d = (Graphics2D)g;
        disableDoubleBuffering(component);
        //Get the object's dimensions
        Dimension dim = component.getSize();
        double cHeight = dim.height;
        double cWidth = dim.width;

        //Get the Paper's dimensions
        double pageHeight = pageFormat.getImageableHeight();
        double pageWidth = pageFormat.getImageableWidth();
        
        //Set the scaling factor
        double scale =  pageWidth/cWidth;
        // Example: a 500x1000 component on a 400x600 imageable area gives scale 0.8 and a scaled
        // height of 800, so ceil(800/600) = 2 pages.
        int totalNumPages = (int)Math.ceil(scale*cHeight/pageHeight);
        
        if (pageIndex >= totalNumPages) {
            enableDoubleBuffering(component);
            return Printable.NO_SUCH_PAGE;
        }

        //Move the print head to the upper left of the paper page
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY()); 

        //Move the image to print the next portion
        g2d.translate(0f,-pageIndex*pageHeight);
        //Scale the image            
        g2d.scale(scale,scale);
        component.paint(g2d);
        enableDoubleBuffering(component);        
        return Printable.PAGE_EXISTS;
    }

    /**
     * Turns double buffering off in the repaint manager of the component.
     */
    public static void disableDoubleBuffering(Component c) {
        RepaintManager.currentManager(c).setDoubleBufferingEnabled(false);
    }

    /**
     * Re-enables double buffering in the repaint manager of the component.
     */
    public static void enableDoubleBuffering(Component c) {
        RepaintManager.currentManager(c).setDoubleBufferingEnabled(true);
    }

}
