/*
 * Shows a question bank's license in a modal dialog and lets the user enter a new license key. The
 * constructors call initialize, which builds the layout and calls refreshLicense; refreshLicense
 * reads bank.license and renders it through buildLicenseHtml into the label. The Update License
 * button runs acquireLicense, which loops on a LicensePanel prompt until a key decodes against the
 * bank's public key and names this bank. On success it stores the decoded rows in bank.license and
 * the key in preferences, and the dialog then re-renders and repacks. Row 0 of the license array
 * holds the supported bank IDs and is not displayed.
 */
package app.quiz.ui;

import app.common.AppConfig;
import app.dnd.view.ComponentFactory;
import app.dnd.view.DialogHelper;
import app.dnd.view.ModalDialog;
import app.quiz.model.BankMetaData;
import app.quiz.model.ImageInfo;
import app.quiz.model.QuestionBank;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows license information for a single ETS QBank.
 *
 */
public class LicenseDialog extends ModalDialog implements ActionListener {
	
	JLabel licenseLabel = ComponentFactory.createLabel("");
	JButton updateButton = ComponentFactory.createButton("Update License");
	QuestionBank bank;
	BankMetaData metaData;
	AppConfig prefs = AppConfig.getInstance();
	/**
	 * License rows as {name, value}; null when the bank has none, which selects the fallback text
	 * and disables the update button.
	 */
	String[][] license;
	/**
	 * Holds the HTML most recently built by refreshLicense, the same text the label shows.
	 */
	public String licenseHtml;
	
	/**
	 * Opens an outer one-cell table and an inner full-width table; buildLicenseHtml appends rows
	 * between this and htmlFoot, which closes both tables and the document.
	 */
	static String htmlHead = "<html> <head> "
			+ "<style type='text/css'> <!-- .title { font-size: 12px; text-align: left; color: black; font-weight: bold; font-family: Verdana } .pname { font-size: 10px; text-align: left; color: black; font-weight: bold; font-family: Verdana } .pvalue { font-size: 10px; text-align: left; color: black; font-weight: plain; font-family: Verdana } --> "
			+ "</style> </head> <body>"
			+ "\t<table cellspacing='0' border='0'>"
			+ "\t\t<tr >" + "\t\t <td>"
			+ "\t<table width='100%' cellspacing='0' cellpadding='1' border='0'>";
	static String htmlFoot = " </table></td></tr></table> </body></html>";
	/**
	 * rowStart, valueCellStart and rowEnd together make a four-cell row: the name in pname style,
	 * a spacer, the value in pvalue style, and a trailing spacer.
	 */
	static String rowStart = "<tr><td class='pname' nowrap>";
	static String valueCellStart = "</td><td>&nbsp;</td><td nowrap='nowrap' class='pvalue' align='left'>";
	static String rowEnd = "</td><td>&nbsp;</td></tr>";
	
	/**
	 * @param parent
	 * @param bank
	 */
	public LicenseDialog(java.awt.Dialog parent, QuestionBank bank) {
		super(parent, true);
		initialize(bank);
	}
	
	/**
	 * @param parent
	 * @param bank
	 */
	public LicenseDialog(java.awt.Frame parent, QuestionBank bank) {
		super(parent, true);
		initialize(bank);
	}
	
	/**
	 * @param bank
	 */
	private void initialize(QuestionBank bank) {
		this.bank = bank;
		
		// The metadata holder is unwrapped with getValue and cast; initialize needs it for the
		// icon and the title.
		this.metaData = (BankMetaData)bank.getBankMetaData().getValue();
		
		setLayout(new BorderLayout());
		add(licenseLabel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(updateButton);
		add(buttonPanel, BorderLayout.SOUTH);
		licenseLabel.setVerticalAlignment(SwingConstants.TOP);
		licenseLabel.setHorizontalAlignment(SwingConstants.LEFT);
		updateButton.addActionListener(this);
		
		// Uses the big image id for the label icon; without image info the label shows only the
		// HTML text.
		ImageInfo imageInfo = bank.getImageInfo(metaData.getBigimageid());
		if (imageInfo != null) {
			ImageIcon icon = new ImageIcon(imageInfo.getData());
			licenseLabel.setIcon(icon);
		}
		
		setTitle(metaData.getBankname() + " License Information");
		// Runs last, after the button exists and has its listener, because it sets the label text
		// and the button's enabled state.
		refreshLicense();
	}
	
	public void refreshLicense(){
		// Re-reads the metadata on each call, so a refresh after acquireLicense sees the current
		// bank state.
		BankMetaData metaData = (BankMetaData)bank.getBankMetaData().getValue();
		
		ImageInfo imageInfo = null;
		if (metaData.getImageid() != -1)
			imageInfo = bank.getImageInfo(metaData.getImageid());
		
		// Picks up whatever acquireLicense stored in bank.license; a null here yields the fallback
		// message and a disabled button.
		this.license = (String[][])bank.license;
		licenseHtml = buildLicenseHtml();
		licenseLabel.setText(licenseHtml);
		if (license == null)
			updateButton.setEnabled(false);
		else
			updateButton.setEnabled(true);
		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// A false result (prompt cancelled or agreement not accepted) leaves the dialog unchanged.
		if (acquireLicense(bank)) {
			refreshLicense();
			
			// The rendered HTML can change size, so the dialog is repacked and re-centred on the
			// main frame.
			pack();
			setLocationRelativeTo(AppState.mainFrame);
		}
	}
	
	public String buildLicenseHtml() {
		if (license != null) {
			StringBuffer sb = new StringBuffer(htmlHead);
			int rownum = 0;
			for (String[] temp : license) {
				// Post-increment makes the first row compare as 0, so row 0, which holds the bank
				// ID list, is never rendered.
				if (rownum++ == 0)
					continue;
				String name = temp[0];
				// Header and footer rows, matched ignoring case, span three columns; their value
				// is inserted into the HTML as it is.
				if ("header".equalsIgnoreCase(name)) {
					sb.append( "<tr><td class='pname' colspan=3 width='400px'>"+temp[1]+"</td><td>&nbsp;</td></tr>");
				} else if ("footer".equalsIgnoreCase(name)) {
					sb.append( "<tr><td class='pname' colspan=3 width='400px'>"+temp[1]+"</td><td>&nbsp;</td></tr>");
				} else if (name != null && name.length() > 0) {
					sb.append(rowStart).append(name+":").append(valueCellStart).append(temp[1]).append(rowEnd);
				}
			}

			sb.append(htmlFoot);
			return sb.toString();
		} else {
			// Fallback page used whenever license is null.
			return "<html><body><table width=400>"
					+"<tr><td><b>This ETS Question Bank does not contain License Information." +
							" However, it does not necessarily mean that it is license free." +
							" You must contact the ETS Question Bank provider for your license.</b></td></tr></table></body></html>";
		}
	}
	
	
	/**
	 * Returns true when the bank needs no license or a valid key was accepted; false when the
	 * prompt is cancelled or the agreement is not accepted.
	 */
	public boolean acquireLicense(QuestionBank bank) {
		BankMetaData metaData = (BankMetaData)bank.getBankMetaData().getValue();
		
		String pub_key = metaData.getBankpublickey();
		Preferences prefs = this.prefs.preferences;
		String key = "";
		// Reads the same preference key that a successful pass writes back at the end.
		key = prefs.get(AppConfig.keyPrefix +"_"+ metaData.getBankid(), "");
		// A bank that is not licensed, or has no public key, needs no prompt.
		if (!metaData.isLicensed() || pub_key == null)
			return true;
		//Return true only after the valid license is obtained, or there is no need for a license.
		LicensePanel prompt = new LicensePanel(bank);
		boolean loop = true;
		while (loop) {
			// showDialog returning false means the user cancelled, which ends the attempt.
			if (!DialogHelper.showDialog(this, prompt,  "ETS License Acquisition", null, null)) {
				return false;
			}
			
			
			// Not accepting the agreement ends the whole attempt instead of re-prompting.
			if (!prompt.acceptCheckBox.isSelected()) {
				JOptionPane.showMessageDialog(this,  "You need to accept the license agreement.", "ETS Alert", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			key = prompt.getLicenseText();
			// When the key is empty and an order and email are available, the panel fetches a key
			// on a thread of its own; the prompt comes back and shows it on its Manual tab.
			if ((key == null || key.trim().length() == 0) && prompt.hasOrderAndEmail()) {
				prompt.requestAutoLicense(true);
				continue;
			}
			
			String[][] resultData = null;
			// Keys shorter than 15 characters after trimming count as blank and re-prompt.
			if (key == null || key.trim().length() < 15) {
				JOptionPane.showMessageDialog(this, "License key is blank. Did you click on \"Download License\" to download the license first?", "ETS Alert",
						JOptionPane.ERROR_MESSAGE);
				continue;
			}
			
			try {
				// A decode failure shows the error below and leaves resultData null, so the next
				// check re-prompts.
				resultData = LicenseCodec.decode(key, pub_key);
			}catch (Exception e1) {
				JOptionPane.showMessageDialog(this, "The License Key that you entered is invalid.", "ETS Alert",
						JOptionPane.ERROR_MESSAGE);
			}
			
			// A null result or one with only the ID row re-prompts without a further message.
			if (resultData == null || resultData.length <= 1) {
				continue;
			}
			
			// The decoded first row's second column lists the bank IDs the key covers; if indexOf
			// finds no match for this bank's ID the user is told and re-prompted.
			String qbList = resultData[0][1];
			if (qbList.indexOf(metaData.getBankid()) == -1) {
				JOptionPane.showMessageDialog(this, "The License Key that you entered does not support the current Question Bank.\r\n" +
						"Quesion Bank ID that you are trying to use: " + metaData.getBankid() + "\r\n" +
						"Question Bank IDs supported by the license: " + qbList,
						"ETS Alert", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			
			// Only here does the loop succeed: the decoded rows replace the bank's license and the
			// raw key is saved under keyPrefix plus "_" plus the bank ID.
			bank.license = resultData;
			prefs.put(AppConfig.keyPrefix +"_"+ metaData.getBankid(), key);
			return true;
			
		}
		return false;
	}
}
