/*
 * Runs a full-screen kiosk frame where customers can sign into an account, read loyalty
 * information or look up cigar details, and where staff can build an order, open the owner
 * dashboard or start a tab. Build Order, Start Tab, Owner Dashboard and closing each first ask
 * SystemAccess for an authorized user and do nothing if none is returned. Starting a tab shows the
 * MainTouchScreen created in the constructor and shrinks this frame to a thin always-on-top strip
 * that holds a back button. maximizeCustomerInterface reverses that by restoring the full 1920 by
 * 1080 frame and hiding the main screen.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.smoke.pos.aaaMainMethods.DialogAdminTools;
import com.solvitor.smoke.pos.aaaMainMethods.MainTouchScreen;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogCustomerInterface extends JFrame
{
   private static final long serialVersionUID = 1510262702358226164L;

   /**
    * Loads the acceptable card types and initializes SmokeUtils with null before showing the
    * frame. standalone keeps its default of true here, so an authorized close exits the JVM.
    */
   public static void main(final String ... args)
   {
      SMoKEMetaData.getAcceptableCardTypes();
      SmokeUtils.init(null);
      new DialogCustomerInterface().setVisible(true);
   }

   private static final Logger LOGGER = LogManager.getLogger();
   /**
    * When true, an authorized close stops the session and exits the JVM; setStandalone can change
    * it.
    */
   private boolean standalone = true;
   private final HBPanel contentPanel = new HBPanel(new Object());
   private HBLabel lblImage = null;
   /**
    * Created in the constructor from the database handle and shown or hidden by the two maximize
    * methods. It stays null if setup is skipped.
    */
   private MainTouchScreen main = null;
   /**
    * Hidden on the full kiosk view and shown only while the frame is shrunk to a strip over the
    * main screen.
    */
   private HBButton btnBackToCustomerInterface = new HBButton("Back to Customer Interface");
   private HBLabel lblPoweredByHellasbae = new HBLabel("Powered by TORO - The ONLY Tobacco POS");

   public DialogCustomerInterface()
   {
      buildGUI();

      // When this flag is true, only the layout is built, with no font, image, main screen or
      // sizing setup.
      boolean editingGUIinDevMode = false;
      if (!editingGUIinDevMode)
      {
         setupGUI();
         main = new MainTouchScreen(SmokeUtils.getDB());
         // Called last because it hides main, which must already exist.
         maximizeCustomerInterface();
      }
   }

   private void setupGUI()
   {
      // Replaces the Gadugi font set in buildGUI with the look-and-feel font at size 25.
      lblPoweredByHellasbae.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(25.0F));
      setImage();
   }

   private void buildGUI()
   {
      getContentPane().add(contentPanel);
      // A fixed 1920 by 1080 undecorated frame with a null layout, so every component below needs
      // absolute bounds.
      setBounds(0, 0, 1920, 1080);
      setUndecorated(true);
      contentPanel.setLayout(null);

      final HBButton btnLookupAccount = new HBButton("Sign Into<br>Your Account");
      btnLookupAccount.setVerticalAlignment(SwingConstants.TOP);
      btnLookupAccount.setFontSize(100);
      btnLookupAccount.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            accountLookup();
         }
      });
      btnLookupAccount.setBounds(26, 486, 518, 378);
      contentPanel.add(btnLookupAccount);

      final HBButton btnCreateNewAccount = new HBButton("Are you<br>new here?");
      btnCreateNewAccount.setFontSize(100);
      btnCreateNewAccount.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            accountCreate();
         }
      });
      btnCreateNewAccount.setBounds(701, 486, 518, 378);
      contentPanel.add(btnCreateNewAccount);

      lblPoweredByHellasbae.setFont(new Font("Gadugi", Font.PLAIN, 25));
      lblPoweredByHellasbae.setHorizontalAlignment(SwingConstants.CENTER);
      lblPoweredByHellasbae.setBounds(26, 905, 1866, 54);
      contentPanel.add(lblPoweredByHellasbae);

      final HBButton btnOwnerDashboard = new HBButton("Owner Dashboard");
      btnOwnerDashboard.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            ownerDashboard();
         }
      });
      btnOwnerDashboard.setBounds(1559, 957, 333, 88);
      contentPanel.add(btnOwnerDashboard);

      final HBButton btnStartTab = new HBButton("Start Tab");
      btnStartTab.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            maximizeMainScreen();
         }
      });
      btnStartTab.setBounds(26, 957, 333, 88);
      contentPanel.add(btnStartTab);

      btnBackToCustomerInterface.setSwitchedButton(Constants.RED, true);
      btnBackToCustomerInterface.setBorderWidth(0);
      btnBackToCustomerInterface.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            maximizeCustomerInterface();
         }
      });
      // At 1360 wide with a 5 pixel offset, it fits inside the 1370 by 49 strip that the frame
      // becomes in maximizeMainScreen.
      btnBackToCustomerInterface.setBounds(5, 5, 1360, 39);
      contentPanel.add(btnBackToCustomerInterface);

      final HBButton btnExit = new HBButton("X");
      btnExit.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            close();
         }
      });
      btnExit.setBorderWidth(0);
      // A 39 pixel close button ending at x 1910 in the 1920-wide frame.
      btnExit.setBounds(1871, 10, 39, 39);
      contentPanel.add(btnExit);

      // Placeholder text shown until setImage swaps in the logo or the store name.
      lblImage = new HBLabel(true, "<center>TORO<br>Customer<BR>Interface");
      lblImage.setFontSize(100);
      lblImage.setBounds(26, 25, 1866, 448);
      lblImage.setHorizontalAlignment(SwingConstants.CENTER);
      contentPanel.add(lblImage);

      final HBButton btnBuildOrder = new HBButton("Build Order");
      btnBuildOrder.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            buildOrder();
         }
      });
      btnBuildOrder.setBounds(793, 957, 333, 88);
      contentPanel.add(btnBuildOrder);

      final HBButton btnLookupCigarDetails = new HBButton("Lookup Cigar Details");
      btnLookupCigarDetails.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            lookupCigarDetails();
         }
      });
      btnLookupCigarDetails.setVerticalAlignment(SwingConstants.TOP);
      btnLookupCigarDetails.setFontSize(100);
      btnLookupCigarDetails.setBounds(1374, 486, 518, 378);
      contentPanel.add(btnLookupCigarDetails);

      LOGGER.info("LOGO COULD NOT BE FOUND!");
   }

   protected void lookupCigarDetails()
   {
      // Cigar lookup needs no sign-in; the dialog runs under the user returned by SystemAccess.
      final DialogCigarDetails dialog = new DialogCigarDetails((HBUser) SystemAccess.getSolvitorBAEUser());
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
   }

   protected void buildOrder()
   {
      // The function id is looked up by this class's simple name, so renaming the class changes
      // which permission is checked.
      final int functionId = SystemAccess.getAccessFunctionIdForString(DialogCustomerInterface.class.getSimpleName());
      final HBUser user = SystemAccess.getUser(functionId);
      if (user != null)
      {
         final DialogBuildOrder dialog = new DialogBuildOrder(user, null, null);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
      }
   }

   /**
    * Exits only when an authorized user is returned and the frame is standalone. In every other
    * case the call leaves the frame open.
    */
   protected void close()
   {
      final int functionId = SystemAccess.getAccessFunctionIdForString(DialogCustomerInterface.class.getSimpleName());
      final HBUser user = SystemAccess.getUser(functionId);
      if (user != null)
      {
         if (standalone)
         {
            SmokeUtils.sessionStop(false);
            dispose();
            System.exit(0);
         }
      }
   }

   protected void maximizeCustomerInterface()
   {
      // Restores the kiosk view: the back button is hidden, the frame is no longer on top, it
      // returns to full-screen bounds, and the main screen is hidden.
      btnBackToCustomerInterface.setVisible(false);
      btnBackToCustomerInterface.setBackgroundGreen();
      setAlwaysOnTop(false);
      setBounds(0, 0, 1920, 1080);
      main.setVisible(false);
   }

   protected void maximizeMainScreen()
   {
      // Named locals record the meaning of the four positional boolean arguments passed to getUser
      // below.
      final boolean useActiveUserIfAlreadySet = false;
      final boolean suppressClockedInNotification = false;
      final boolean checkMessagesToDoListAndIssueReports = true;
      final boolean forceToCheckMessagesToDoListAndIssueReports = false;

      final int functionId = SystemAccess.getAccessFunctionIdForString(MainTouchScreen.class.getSimpleName());
      final HBUser user = SystemAccess.getUser(functionId, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports,
         forceToCheckMessagesToDoListAndIssueReports);
      if (user != null)
      {
         btnBackToCustomerInterface.setVisible(true);
         btnBackToCustomerInterface.setBackgroundGreen();
         setAlwaysOnTop(true);
         // x 550 plus width 1370 reaches the right edge at 1920. The frame becomes a 49-pixel
         // strip along the top right and stays on top of the main screen.
         setBounds(550, 0, 1370, 49);

         main.setVisible(true);
      }
   }

   /**
    * With a logo, the text is cleared and the image is scaled to the label's 1866 by 448 bounds.
    * Without one, the store name is shown at size 100 instead.
    */
   private void setImage()
   {
      final ImageIcon picture = HBLNFSettings.getImageForLoginButton();
      if (picture != null)
      {
         lblImage.setText("");
         LOGGER.info("LOGO FOUND!");
         Utils.scaleImage(picture, 1866, 448, true);
         lblImage.setIcon(picture);
      }
      else
      {
         lblImage.setText(SmokeUtils.getStore().getName());
         lblImage.setFontSize(100);
         LOGGER.info("LOGO COULD NOT BE FOUND!");
      }
   }

   protected void ownerDashboard()
   {
      final HBUser user = SystemAccess.getUser(SystemAccess.getAccessFunctionId(DialogAdminTools.class));
      if (user != null)
      {
         final DialogAdminTools dialog = new DialogAdminTools(user, false);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
      }
   }

   /**
    * Only shows an information message; no account is created here.
    */
   protected void accountCreate()
   {
      Utils.showMessageInformation("Our Loyalty Program is amazing!<br>" +
         "<br>" +
         "Get points for what you smoke, coupons based on your status,<br>" +
         "helps you keep track of what you have smoked and gives you<br>" +
         "recommendations on what to smoke next.<br>" +
         "<br>" +
         "Want to be part of it?<br>" +
         "<br>" +
         "When you checkout today, be sure to give<br>" +
         "a member of our team your phone number!");
   }

   /**
    * getAccount is read after setVisible returns, and a null account means no account window
    * opens.
    */
   protected void accountLookup()
   {
      final HBUser user = (HBUser) SystemAccess.getSolvitorBAEUser();
      final DialogAccountLookup dialog = new DialogAccountLookup(user);
      dialog.setVisible(true);

      // Elapsed-time logging wraps each step. start is reset before building and again before
      // showing the account window, so each figure covers one step.
      long start = System.currentTimeMillis();
      final HBAccount account = dialog.getAccount();
      Utils.printHowLongSince("TIME TO GET ACOCUNT", start);
      if (account != null)
      {
         Utils.printHowLongSince("TIME TO ACOCUNT CHECK ACCOUNT FOR NULL", start);
         start = System.currentTimeMillis();
         final DialogAccountMain dAccountMain = new DialogAccountMain((HBUser) SystemAccess.getSolvitorBAEUser(), account);
         Utils.printHowLongSince("TIME TO BUILD WINDOW", start);
         start = System.currentTimeMillis();
         dAccountMain.setVisible(true);
         Utils.printHowLongSince("TIME TO DISPLAY", start);
      }
   }

   /**
    * Setting this to false makes close leave the JVM running.
    */
   public void setStandalone(final boolean standalone)
   {
      this.standalone = standalone;

   }
}
