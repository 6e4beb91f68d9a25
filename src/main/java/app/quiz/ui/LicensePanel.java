/*
 * Swing panel for getting a license key for a question bank in one of three ways: an automatic
 * download using order details, a voucher request, or a key that is pasted in or loaded from a
 * file. The constructor reads the bank's metadata and builds the top button row, the Automatic and
 * Manual tabs and the agreement row. It routes every button to actionPerformed, then calls update,
 * which fills the bank ids, enables or disables the automatic tab, and restores any stored license
 * into the editor and order fields. Download requests validate input, build the shared downloadUrl
 * and call downloadLicense, which writes a successful result into the key editor that
 * getLicenseText reads.
 */
package app.quiz.ui;

import app.dnd.view.DialogHelper;
import app.dnd.view.BaseView;
import app.dnd.view.ComponentFactory;
import app.common.AppConfig;
import app.common.CryptoUtil;
import app.common.PreferencesStore;
import app.quiz.model.BankLoadEvent;
import app.quiz.model.BankLoadListener;
import app.quiz.model.BankMetaData;
import app.quiz.model.ImageInfo;
import app.quiz.model.QuestionBank;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Swing view whose buttons all report to this one actionPerformed, which routes each click by
 * comparing the event source with each button field.
 */
public class LicensePanel  extends BaseView implements ActionListener
{
    final QuestionBank bank;
    /**
     * Cast from bank.getBankMetaData().getValue() in the constructor; update, the request builders
     * and the layout code all read bank id, URLs, public key and licensing options from it.
     */
    final BankMetaData bankMeta;
    /**
     * Single holder of the license text: update fills it from stored settings, the file loader and
     * downloadLicense overwrite it, and getLicenseText returns whatever it currently holds.
     */
    final JEditorPane keyEditor=ComponentFactory.createEditorPane();

    final JButton applyButton=ComponentFactory.createButton("Apply License");
    final JButton autoButton=ComponentFactory.createButton("<html><center><strong><font color=\"red\" size=\"+1\">Download License</font></center></html>");
    final JButton voucherButton=ComponentFactory.createButton("<html><center><strong><font color=\"red\" size=\"+1\">Download License</font></center></html>");
    final JButton licensePageButton=ComponentFactory.createButton("License Page");
    final JButton loadFileButton=ComponentFactory.createButton("Load License from text or zip file");
    final JButton cancelButton=ComponentFactory.createButton("Cancel");
    final JButton agreementButton=ComponentFactory.createButton("Show License Agreement");
    /**
     * Assigned in initialize before layoutComponents runs, because layoutComponents adds it to the
     * top panel; its label and enabled state depend on whether the bank id is a trial id.
     */
    JButton buyButton=null;
    
    public final JCheckBox acceptCheckBox = ComponentFactory.createCheckBox("I accept Licence Agreement");

    final JTabbedPane tabs=ComponentFactory.newTabbedPane();

    String autoLicensingTip="<html>Use Automatic Licensing if you have internet connection.\r\n" +
        "<br/>Once you download the license from here, it can be seen on the Manual Licensing tab.\r\n" +
        "<br/>You should copy the license to a text file and keep it safe because Automatic License <br/>" +
        "download will not work after 6 months of purchase.</html>";

    JTextField bankIdField=ComponentFactory.createTextField();
    JTextField autoBankIdField=ComponentFactory.createTextField();
    JTextField voucherBankIdField=ComponentFactory.createTextField();
    /**
     * Maps a field code (orderid, orderemail, enduseremail, endusername, or the raw label when
     * none matches) to the text field built for it in createAutoPanel; update fills these fields
     * and requestAutoLicense reads them.
     */
    HashMap orderFields=new HashMap();
    /**
     * Maps the same field codes to the label text as written in licenseparams; requestAutoLicense
     * sends that label, URL-encoded, as the query parameter name.
     */
    HashMap orderLabels=new HashMap();
    JTextField voucherCodeField= ComponentFactory.createTextField();
    JTextField voucherUserNameField=ComponentFactory.createTextField();
    JTextField userEmailField=ComponentFactory.createTextField();
    JTextField purchaserEmailField=ComponentFactory.createTextField();
    public LicensePanel(QuestionBank bank_)
    {
        this.bank=bank_;
        // The metadata object is cast without a type check, so getValue must return a BankMetaData
        // or null.
        this.bankMeta=(BankMetaData)bank.getBankMetaData().getValue();
        initialize(bank);
    }
    private void initialize(QuestionBank bank_)
    {
        // A bank id containing the lowercase substring "trial" (case-sensitive) gets a disabled
        // button explaining the trial download; any other id gets an active buy button that opens
        // the purchase page.
        if (bankMeta==null || bankMeta.getBankid()==null || bankMeta.getBankid().indexOf("trial")>-1)
        {
            buyButton=ComponentFactory.createButton("<html><center><strong><font color=\"red\" size=\"+1\">Click on Download License below to download trial license.</font></strong></center></html>");
            buyButton.setEnabled(false);
        }
        else
        {
            buyButton=ComponentFactory.createButton("<html><center><strong><font color=\"red\" size=\"+1\">Click here to buy License</font></strong></center></html>");
            buyButton.setEnabled(true);
        }
        buyButton.setToolTipText("Will open new browser window");
        // Runs after buyButton is assigned and before the listeners are added; the listener calls
        // reference the same button objects that the layout places.
        layoutComponents();


        applyButton.addActionListener(this);
        autoButton.addActionListener(this);        
        licensePageButton.addActionListener(this);
        cancelButton.addActionListener(this);
        voucherButton.addActionListener(this);
        loadFileButton.addActionListener(this);
        agreementButton.addActionListener(this);    
        buyButton.addActionListener(this);        
        // The first update happens here, with a null Observable, so the freshly built fields show
        // the bank id and any stored license before the panel is displayed.
        update(null,bank);
    }

    public void layoutComponents()
    {
        this.setLayout(new BorderLayout());
        JPanel autoPanel=createAutoPanel();
        // Tab order matters: the Automatic tab is index 0 and the Manual tab is index 1, and
        // update and downloadLicense enable and select tabs by these indices.
        tabs.add("Automatic Licensing",autoPanel);
        tabs.setToolTipTextAt(0,autoLicensingTip);
        autoPanel.setToolTipText(autoLicensingTip);

        tabs.add("Manual Licensing",createManualPanel());
        tabs.setToolTipTextAt(1,"Use Manual Licensing if you have received a license in your email");

        String voucherPanelMsg="<html><body>Use Voucher tab if someone else has purchased a license for you and gave you a Voucher to activate.<br>\r\n"+
                                "A voucher looks like: Abcd-eFGh-IJKL-MNOP<br>\r\n"+
                                "<b>Click on Download Licnese button</b> after filling the fields.";

        JPanel buyPanel=new JPanel();
        buyPanel.add(this.buyButton);
        buyPanel.add(this.licensePageButton);

        this.add(buyPanel,BorderLayout.NORTH);
        this.add(tabs,BorderLayout.CENTER);
        // The large bank image goes on the WEST side only when getImageInfo returns non-null for
        // the bank's big image id; otherwise that area stays empty.
        ImageInfo imageInfo=bank.getImageInfo(this.bankMeta.getBigimageid());
        if (imageInfo!=null)
        {
            ImageIcon bigIcon=new ImageIcon(imageInfo.getData());
            JLabel imgLabel=ComponentFactory.createLabel("");
            imgLabel.setIcon(bigIcon);
            this.add(imgLabel,BorderLayout.WEST);
        }
        
        JPanel southMostPanel=new JPanel();
        southMostPanel.add(acceptCheckBox);
        southMostPanel.add(this.agreementButton);
        add(southMostPanel, BorderLayout.SOUTH);

    }
    private JPanel createManualPanel()
    {
        JPanel manualPanel=new JPanel();
        manualPanel.setLayout(new BorderLayout());
        Box bankIdBox=Box.createHorizontalBox();
        bankIdBox.add(ComponentFactory.createLabel(" ETS Question Bank ID "));
        // Read-only; update sets it to the bank id, as it does the matching fields on the other
        // panels.
        bankIdField.setEditable(false);
        bankIdBox.add(bankIdField);
        
        manualPanel.add(bankIdBox,BorderLayout.NORTH);
        
        keyEditor.setContentType("text/plain");
        keyEditor.setToolTipText("The license key should have been provided to you by the ETS Question Bank provider. You should copy and paste that key here.");

        JScrollPane edscroll=ComponentFactory.createScrollPane(keyEditor);
        edscroll.setBorder(null);
        // The editor's preferred size is 600 by 220 pixels, and the scroll pane uses it to size
        // the Manual tab's centre area.
        keyEditor.setPreferredSize(new Dimension(600,220));
        edscroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
                    "Enter the License Key in this box: ",TitledBorder.LEFT,TitledBorder.DEFAULT_POSITION,null,Color.red));

        manualPanel.add(edscroll,BorderLayout.CENTER);
        manualPanel.add(loadFileButton,BorderLayout.SOUTH);
        return manualPanel;

    }
    /**
     * Builds a vertical form for a voucher, the purchaser's email, and the user's name and email,
     * with the voucher download button at the bottom; requestVoucherLicense reads these same field
     * objects.
     */
    private JPanel createVoucherPanel()
    {
        String voucherMsg="A voucher should have been provided to you by the person who purchased a license for you. You should copy and paste that voucher here. \r\n"+
                          "A voucher looks like: Abcd-eFGh-IJKL-MNOP";
        String userNameMsg="Enter your name";
        String emailMsg="Enter your emailid";
        voucherButton.setToolTipText("Requires Internet Connection");
        this.voucherCodeField.setToolTipText(voucherMsg);
        JPanel voucherPanel=new JPanel();        
        voucherPanel.setLayout(new BorderLayout());
        Box bankIdBox=Box.createVerticalBox();
        bankIdBox.add(ComponentFactory.createLabel("ETS Question Bank ID:"));
        voucherBankIdField.setEditable(false);
        bankIdBox.add(voucherBankIdField);
        JLabel vlabel=ComponentFactory.createLabel("Voucher (Looks like Abcd-eFGh-IJKL-MNOP): ");
        vlabel.setToolTipText(voucherMsg);
        
        bankIdBox.add(vlabel);
        bankIdBox.add(voucherCodeField);
        JLabel plabel=ComponentFactory.createLabel("Purchaser's Emailid: ");
        plabel.setToolTipText("Enter the emailid of the person who purchased it for you.");
        bankIdBox.add(plabel);
        bankIdBox.add(purchaserEmailField);
        JLabel nameLabel=ComponentFactory.createLabel("Your Name: ");
        nameLabel.setToolTipText(userNameMsg);
        bankIdBox.add(nameLabel);
        bankIdBox.add(voucherUserNameField);
        JLabel uemailLabel=ComponentFactory.createLabel("Your Emailid: ");
        uemailLabel.setToolTipText(emailMsg);
        bankIdBox.add(uemailLabel);
        bankIdBox.add(userEmailField);
        
        voucherPanel.add(bankIdBox,BorderLayout.NORTH);
        voucherPanel.add(voucherButton,BorderLayout.SOUTH);
        return voucherPanel;

    }
    /**
     * Builds the Automatic tab as a GridBagLayout: the read-only bank id row, then one label and
     * text field per entry in the bank's licenseparams, a filler row and the download button, and
     * registers each field in orderFields and orderLabels.
     */
    private JPanel createAutoPanel()
    {
        autoButton.setToolTipText("Requires Internet Connection");

        JPanel autoPanel=new JPanel();        
        autoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
                    "Please enter the following information and click 'Download License'",TitledBorder.LEFT,TitledBorder.DEFAULT_POSITION,null,Color.red));
        autoPanel.setLayout(new GridBagLayout());
        int row=0;
        
        Component comp=null;
        GridBagConstraints cons=ComponentFactory.createConstraints(0,1,1,1,0,0,GridBagConstraints.HORIZONTAL);
        autoPanel.add(ComponentFactory.createLabel("ETS Question Bank ID"),cons);
        autoBankIdField.setEditable(false);
        cons=ComponentFactory.createConstraints(1,1,1,1,1,0,GridBagConstraints.HORIZONTAL);
        autoPanel.add(autoBankIdField,cons);
        // Parameter rows start at 2 because the bank id row uses 1 in the same argument position
        // of createConstraints; row increases once per parameter.
        row=2;
        String params=bankMeta.getLicenseparams();
        if (params!=null && params.length()>0)
        {
            // Each parameter looks like: label[=tooltip[<default value>]]
            String[] ps=params.split(";");
            for (String temp:ps)
            {
                String key=temp;
                String tooltip=null;
                String value=null;
                int idx=temp.indexOf('=');
                if (idx!=-1)
                {
                    key=temp.substring(0,idx);
                    tooltip=temp.substring(idx+1);
                    String tooltip_=tooltip;
                    int idx2=tooltip.indexOf('<');
                    int idx3=tooltip.indexOf('>');
                    // A default is taken only when '>' comes after '<'; text such as "tip>x<"
                    // keeps the whole text as the tooltip and leaves the field empty.
                    if (idx2>-1&&idx3>idx2)
                    {
                        tooltip=tooltip.substring(0,idx2);
                        value=tooltip_.substring(idx2+1,idx3);
                    }
                    else
                    {
                        value=null;
                    }
                }
                JLabel label=ComponentFactory.createLabel(key);
                label.setToolTipText(tooltip);
                
                JTextField entryField=ComponentFactory.createTextField();
                entryField.setToolTipText(tooltip);
                if (value!=null)
                {
                    entryField.setText(value);
                }
                entryField.setEditable(true);
                entryField.setEnabled(true);
                cons=ComponentFactory.createConstraints(0,row,1,1,0,0,GridBagConstraints.HORIZONTAL);
                autoPanel.add(label,cons);
                cons=ComponentFactory.createConstraints(1,row,1,1,1,0,GridBagConstraints.HORIZONTAL);
                autoPanel.add(entryField,cons);
                row++;
                // Labels that match none of the cases below use the label itself as the field
                // code, so hasOrderAndEmail and requestAutoLicense see the raw label.
                String fieldCode=key;
                // Matching order matters: "order id" and "order e-mail" are substring matches on
                // the lowercased label, while the other cases must equal the trimmed label,
                // ignoring case.
                if (key.toLowerCase().indexOf("order id")>-1)
                {
                    fieldCode="orderid";
                }
                else if (key.trim().equalsIgnoreCase("end user name"))
                {
                    fieldCode="endusername";
                }                
                else if (key.trim().equalsIgnoreCase("name"))
                {
                    fieldCode="endusername";
                }
                else if (key.trim().equalsIgnoreCase("end user e-mail"))
                {
                    fieldCode="enduseremail";                    
                }
                else if (key.toLowerCase().indexOf("order e-mail")>-1)
                {
                    fieldCode="orderemail";                    
                }
                else if (key.trim().equalsIgnoreCase("e-mail"))
                {
                    fieldCode="orderemail";                    
                }                

                // A duplicate field code replaces the previous entry, so only the last field with
                // that code is read or filled later.
                orderFields.put(fieldCode,entryField);                
                orderLabels.put(fieldCode,key);
            }
        }

        // An empty filler label with VERTICAL fill sits on its own row between the parameter rows
        // and the download button.
        cons=ComponentFactory.createConstraints(0,row,1,1,0,1,GridBagConstraints.VERTICAL);
        autoPanel.add(new JLabel(),cons);
        cons=ComponentFactory.createConstraints(0,row+1,1,1,0,0,GridBagConstraints.HORIZONTAL);
        cons.insets=new Insets(0,0,0,0);
        autoPanel.add(this.autoButton,cons);
        return autoPanel;
    }

    @Override
    public void update(Observable o,Object arg)
    {
        autoBankIdField.setText(this.bankMeta.getBankid());
        bankIdField.setText(this.bankMeta.getBankid());
        voucherBankIdField.setText(this.bankMeta.getBankid());
        // Banks without online licensing get tab 0 disabled with an explanatory tooltip, and the
        // Manual tab is selected instead.
        if (!this.bankMeta.isOnlinelicensing())
        {
            tabs.setEnabledAt(0,false);
            tabs.setToolTipTextAt(0,"This ETS Question Bank does not support automatic licensing.");
            tabs.setSelectedIndex(1);
            
        }
        else
        {
            tabs.setEnabledAt(0,true);
            tabs.setToolTipTextAt(0,null);

        }
        // The stored license is read under the key keyPrefix + "_" + bankid. The default is
        // "", so license is never null here and the null check below always passes.
        String license=AppConfig.settings.prefs.get(AppConfig.keyPrefix+"_"+this.bankMeta.getBankid(),"");
        this.keyEditor.setText(license);
        if (bankMeta.getLicenseurlalt()==null || bankMeta.getLicenseurlalt().length()==0)
        {
            licensePageButton.setEnabled(false);
            licensePageButton.setToolTipText("This ETS Question Bank does not have a license page specified.");
        }
        else
        {
            licensePageButton.setEnabled(true);
            int mailidx=bankMeta.getLicenseurlalt().indexOf("mailto:");
            if (mailidx>-1)
            {
                licensePageButton.setText("Click to send an email to "+bankMeta.getLicenseurlalt().substring(mailidx+7)+
                    " to get a license.");
                licensePageButton.setToolTipText(null);
            }
            else
            {
                licensePageButton.setToolTipText("Opens a browser window to ETS Question Bank Provider's License Page");
            }
        }
        if (license!=null)
        {
            try
            {
                // The stored key is decoded with the bank's public key into label/value rows; rows
                // whose mapped field code has a field on the Automatic tab prefill that field.
                String[][] lfields=LicenseCodec.decode(license,this.bankMeta.getBankpublickey());
                if (lfields!=null && lfields.length>0)
                {
                    HashMap lmap=parseLicenseFields(lfields);
                    for (Iterator it=lmap.keySet().iterator();it.hasNext();)
                    {
                        String fieldName=(String)it.next();
                        if (this.orderFields.get(fieldName)!=null)
                        {
                            ((JTextField)orderFields.get(fieldName)).setText((String)lmap.get(fieldName));
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * Turns decoded license rows of the form {label, value} into a map keyed by field code; null
     * rows are skipped, and each non-null row needs a non-null label at index 0 and a value at
     * index 1.
     */
    public HashMap parseLicenseFields(String[][] lf)
    {
        HashMap lfMap=new HashMap();
        // A null array gives an empty map, not null, so callers can iterate the result without a
        // check.
        if (lf==null)
        {
            return lfMap;
        }
        for (int i=0;i<lf.length;i++)
        {
            if (lf[i]!=null)
            {
                if (lf[i][0].toLowerCase().indexOf("order id")>-1)
                {
                    lfMap.put("orderid",lf[i][1]);
                }
                else if (lf[i][0].trim().equalsIgnoreCase("e-mail"))
                {
                    lfMap.put("orderemail",lf[i][1]);
                    if (lfMap.get("enduseremail")==null)
                    {
                        lfMap.put("enduseremail",lf[i][1]);
                    }
                }
                else if (lf[i][0].trim().equalsIgnoreCase("order e-mail"))
                {
                    lfMap.put("orderemail",lf[i][1]);
                }
                else if (lf[i][0].trim().equalsIgnoreCase("end user e-mail"))
                {
                    lfMap.put("enduseremail",lf[i][1]);                    
                }
                else if (lf[i][0].toLowerCase().indexOf("registered to")>-1)
                {
                    lfMap.put("endusername",lf[i][1]);
                }
            }
        }
        return lfMap;
    }
    /**
     * Reports whether the Automatic tab has at least one field code containing "order" and one
     * containing "email"; "orderemail" alone satisfies both, and the result depends only on which
     * codes createAutoPanel registered.
     */
    public boolean hasOrderAndEmail()
    {
        boolean orderFound=false;
        boolean emailFound=false;
        boolean nameFound=false;
        for (Iterator it=orderFields.keySet().iterator();it.hasNext();)
        {
            String key=(String)it.next();
            String value=((JTextField)orderFields.get(key)).getText();
            if (key.toLowerCase().indexOf("name")>-1)
            {
                nameFound=true;
            }
            if (key.toLowerCase().indexOf("order")>-1)
            {
                orderFound=true;
            }            
            if (key.toLowerCase().indexOf("email")>-1)
            {
                emailFound=true;
            }
        }
        return (orderFound&&emailFound);
    }
    /**
     * Built by requestAutoLicense or requestVoucherLicense on the calling thread and read by
     * downloadLicense, which may run on a new thread; volatile makes the finished URL visible
     * there.
     */
    volatile String downloadUrl;
    /**
     * Fetches downloadUrl and puts the response in the key editor. Both download buttons are
     * disabled while the fetch runs, and the finally block restores their label and enables them
     * whether the fetch succeeded, was rejected or failed.
     */
    private void downloadLicense()
    {
        try
        {
            autoButton.setText("Connecting & Downloading ...");
            autoButton.setEnabled(false);
            voucherButton.setText("Connecting & Downloading ...");
            voucherButton.setEnabled(false);
            String license=AppConfig.fetchText(downloadUrl);
            // A response containing "message=" is treated as a server rejection, and the text
            // after the 8-character marker is shown. For example, "message=Order not found" shows
            // "Order not found" and leaves the editor unchanged.
            int msgloc=license.indexOf("message=");
            if (msgloc==-1)
            {
                keyEditor.setText(license);
                // The key editor sits on the Manual tab (index 1).
                tabs.setSelectedIndex(1);            
                JOptionPane.showMessageDialog(this,"License has been downloaded successfully. Please click OK on ETS License Acquisition dialog.","ETS Alert",JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(this,"License Server returned the following message :\n"+license.substring(msgloc+8)+
                    "\nIf you have purchased a license, you should have received the license key in your email as well.\n"+
                    "You may copy-paste the license key from the email to Manual Licensing tab.","ETS Alert",JOptionPane.ERROR_MESSAGE);

            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this,"Unable to download the license form the license server. Cause : "+e.getMessage()+"\n"+
                    "This could be because of several reasons. Most common reasons are:\n"+
                    "Internet Connection is not available. (ETS Viewer uses default browser settings.)\n"+
                    "License server is down.\n"+
                    "License server returned an invalid response.\n\n"+
                    "You should try setting the Proxy using Tools -> Proxy Setting menu.\n\n"+
                    "If you have purchased a license, you should have received the license key in your email as well.\n"+
                    "You may copy-paste the license key from the email to Manual Licensing tab.",
                    "ETS Alert",JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            autoButton.setText("<html><center><strong><font color=\"red\" size=\"+1\">Download License</font></center></html>");
            autoButton.setEnabled(true);
            voucherButton.setText("<html><center><strong><font color=\"red\" size=\"+1\">Download License</font></center></html>");
            voucherButton.setEnabled(true);            
        }
    }
    /**
     * Builds the automatic download URL from the order fields and starts the download, on a new
     * thread when inThread is true. Any validation or encoding failure shows a dialog and returns
     * before any network call.
     */
    public void requestAutoLicense(boolean inThread)
    {
        
        // downloadUrl restarts from the bank's license URL on each request, so parameters from an
        // earlier click are not carried over.
        downloadUrl=this.bankMeta.getLicenseurl();
        // A URL without '?' gets one appended, so the query starts "?&src=etsviewer&BankID="
        // followed by the bank id.
        if (downloadUrl.indexOf('?')==-1)
        {
            downloadUrl+="?";
        }
        String durl="&src=etsviewer&BankID="+bankMeta.getBankid();
        String val="";
        String fName="";
        for (Iterator it=orderFields.keySet().iterator();it.hasNext();)
        {
            try
            {        
                fName=(String)it.next();
                val=((JTextField)orderFields.get(fName)).getText();                
                if (fName.toLowerCase().indexOf("orderemail")>-1)
                {
                    String temp=(""+val).toLowerCase();
                    if (temp.trim().length()<5||temp.indexOf("@")<1)
                    {
                        throw new Exception ("Invalid Order Email : "+val);
                    }
                }

                // Order id must be at least 6 characters after trimming; "12345" is rejected and
                // "123456" passes.
                if (fName.toLowerCase().indexOf("orderid")>-1)
                {
                    String temp=(""+val).toLowerCase();
                    if (temp.trim().length()<6)
                    {
                        throw new Exception ("Invalid Order ID : "+val);
                    }
                }
                if (fName.toLowerCase().indexOf("name")>-1)
                {
                    String temp=(""+val).toLowerCase();
                    if (temp.indexOf("enthu")>-1 || temp.indexOf("support")>-1)
                    {
                        throw new Exception ("Invalid Name : "+val);
                    }
                }
                // The parameter name is the bank's original label, not the field code. For
                // example, "Order ID" is sent as "Order+ID" after URL encoding.
                durl+="&"+URLEncoder.encode((String)orderLabels.get(fName),"UTF-8") +"="+URLEncoder.encode(val,"UTF-8");                
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this,"Exception in processing :\n"+e.getMessage(),"ETS Alert",JOptionPane.ERROR_MESSAGE);
                return ;
            }
        }
        // Appends mccode, which is "hostAddress;hostName" of the local machine, encrypted by
        // CryptoUtil with the bank's public key and then URL-encoded.
        try
        {
            // Local address and host name, encrypted with the bank's public key
            InetAddress me=InetAddress.getLocalHost();
            String tinfo=me.getHostAddress()+";"+me.getHostName();
            String einfo=CryptoUtil.encrypt(tinfo,CryptoUtil.toPublicKey(this.bankMeta.getBankpublickey()));
            String en_info="&mccode="+URLEncoder.encode(einfo,"UTF-8");
            durl+=en_info;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this,"Exception in processing :\n"+e.getMessage(),"ETS Alert",JOptionPane.ERROR_MESSAGE);
            return ;
        }
        downloadUrl+=durl;
        if (inThread)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    downloadLicense();
                }
            }.start();
        }
        else
        {
            downloadLicense();
        }
    }
    /**
     * Voucher version of requestAutoLicense: it reads the four voucher fields, validates them,
     * adds voucher, peid, ueid and uname parameters plus the same mccode, then downloads.
     */
    public void requestVoucherLicense(boolean inThread)
    {
        
        downloadUrl=this.bankMeta.getLicenseurl();
        if (downloadUrl.indexOf('?')==-1)
        {
            downloadUrl+="?";
        }
        String durl="&src=etsviewer&BankID="+bankMeta.getBankid();
        String voucher=this.voucherCodeField.getText();
        String purchaserEmail=this.purchaserEmailField.getText();
        String userEmail=this.userEmailField.getText();
        String userName=this.voucherUserNameField.getText();
        try
        {        
            // The voucher must be at least 25 characters after trimming. Both emails need 5 or
            // more trimmed characters and '@' past index 0. The name must not be blank. The first
            // failure is shown and the method returns.
            if (voucher==null || voucher.trim().length()<25)
            {
                throw new Exception ("Voucher is invalid: "+voucher);
            }            
            if (purchaserEmail.trim().length()<5||purchaserEmail.indexOf("@")<1)
            {
                throw new Exception ("Purchaser's Email is invalid: "+purchaserEmail);
            }

            if (userEmail.trim().length()<5||userEmail.indexOf("@")<1)
            {
                    throw new Exception ("User's Email is invalid: "+userEmail);
            }
            if (userName.trim().length()<1)
            {
                    throw new Exception ("User's name is invalid: "+userName);
            }            
            
            durl+="&"+URLEncoder.encode("voucher","UTF-8") +"="+URLEncoder.encode(voucher,"UTF-8");
            durl+="&"+URLEncoder.encode("peid","UTF-8") +"="+URLEncoder.encode(purchaserEmail,"UTF-8");
            durl+="&"+URLEncoder.encode("ueid","UTF-8") +"="+URLEncoder.encode(userEmail,"UTF-8");
            durl+="&"+URLEncoder.encode("uname","UTF-8") +"="+URLEncoder.encode(userName,"UTF-8");

        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this,"Exception in processing :\n"+e.getMessage(),"ETS Alert",JOptionPane.ERROR_MESSAGE);
            return ;
        }
        try
        {
            // Local address and host name, encrypted with the bank's public key
            InetAddress me=InetAddress.getLocalHost();
            String tinfo=me.getHostAddress()+";"+me.getHostName();
            String einfo=CryptoUtil.encrypt(tinfo,CryptoUtil.toPublicKey(this.bankMeta.getBankpublickey()));
            String en_info="&mccode="+URLEncoder.encode(einfo,"UTF-8");
            durl+=en_info;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this,"Exception in processing :\n"+e.getMessage(),"ETS Alert",JOptionPane.ERROR_MESSAGE);
            return ;
        }
        downloadUrl+=durl;
        if (inThread)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    downloadLicense();
                }
            }.start();
        }
        else
        {
            downloadLicense();
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource()== this.agreementButton)
        {
            DialogHelper.showTextDialog(AppState.mainFrame,LicenseCodec.getAgreementText(),
                "License Agreement",AppState.mainFrame);
        }
        if (ae.getSource()==this.buyButton)
        {
            // Opens the purchase page under the bank's company URL, passing the bank id.
            AppConfig.openUrl(bankMeta.getCompanyurl() +
                "/purchaselicense.php?src=etsviewer&bankid="+bankMeta.getBankid());
        }
        else if (ae.getSource()==autoButton)
        {
            // Downloads run on a new thread so the event thread is not blocked during the network
            // fetch.
            requestAutoLicense(true);
        }
        else if (ae.getSource()==voucherButton)
        {
            requestVoucherLicense(true);
        }
        else if (ae.getSource()==licensePageButton)
        {
            AppConfig.openUrl(bankMeta.getLicenseurlalt());
        }
        else if (ae.getSource()==loadFileButton)
        {
            String filePath=AppConfig.chooseFile(AppState.mainFrame,PreferencesStore.FileKey.LICFILE);
            // A null path from chooseFile ends the action without any message.
            if (filePath==null)
            {
                return ;
            }
            try
            {
                String content="";
                // The extension check is case-insensitive. A .txt file is read whole as
                // ISO-8859-1, and for a .zip only the first entry returned by entries() is read.
                if (filePath.toLowerCase().endsWith(".txt"))
                {
                    content=new String(Files.readAllBytes(Paths.get(filePath)),Charset.forName("ISO-8859-1"));
                }
                else if (filePath.toLowerCase().endsWith(".zip"))
                {
                    ZipFile zf = new ZipFile(filePath);
                    
                    ZipEntry ze=(ZipEntry)zf.entries().nextElement();
                    InputStream zis=zf.getInputStream(ze);
                    byte[] zdata=new byte[zis.available()];
                    zis.read(zdata);
                    content=new String(zdata);
                }
                else
                {
                    JOptionPane.showMessageDialog(this,"Please select a file with .txt or .zip extension");
                    return ;
                }
                // Only contents of 16 to 1099 characters are accepted into the editor; a
                // 15-character file is rejected as not a valid license.
                if (content.length()>15 && content.length()<1100)
                {
                    this.keyEditor.setText(content);
                    JOptionPane.showMessageDialog(this,"Contents of license file "+filePath+" have been copied to the above text area. Please click OK to apply this license key.");
                    return ;
                }
                else
                {
                    JOptionPane.showMessageDialog(this,"Contents of the file "+filePath+" don't seem to constitute a valid license." );

                }
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this,"Unable to read from file "+filePath+" Exception : "+e+" : "+e.getMessage());
            }
        }
    }

    /**
     * Only writes a line to standard output.
     */
    public void onCancel()
    {
        System.out.println("Do cancel called");
    }
    /**
     * Test entry point: it sets AppConfig.settings, opens a 400 by 400 frame, and loads a bank
     * from a fixed path. The calling thread waits on lock until the load listener's done callback
     * calls notifyAll, and then shows this panel in a dialog.
     */
    public static void runStandalone(String[] args)throws Exception
    {
        AppConfig.settings=AppPrefs.create();
        JFrame f=new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setTitle("asdf");
        f.setSize(400,400);
        f.setVisible(true);
        QuestionBank bank=null;
        Object lock=new Object();
            bank=new QuestionBank("c:\\temp\\japv8trial.ets",false,

                new BankLoadListener()
                {
                    @Override
                    public void progressed(int i)
                    {
                    }
                    @Override
                    public void done(BankLoadEvent ble)
                    {
                        System.out.println("bank loaded");
                        synchronized (lock)
                        {
                            lock.notifyAll();
                        }
                    }}
                ,2,0);
            synchronized(lock)
            {
                lock.wait();
           DialogHelper.showPanelDialog(f, new LicensePanel(bank),"ETS License",null,AppState.mainFrame);
            }
    }

    /**
     * Returns the editor's current text, whether typed, loaded from a file, downloaded, or
     * restored from settings by update.
     */
    public String getLicenseText()
    {
        return keyEditor.getText();
        
    }
}
