/*
 * Builds a hookah order in a Swing dialog. The operator picks a brand, then up to four flavors,
 * sets each one's share on a spinner, and presses Place Order once the enabled spinners add up to
 * 100%. Flavors are loaded once from the local database and grouped by brand into flavorsByBrand;
 * the brand button group swaps the shown flavor grid through brandSelected. Slot buttons
 * btnF1–btnF4 pair with spinner1–spinner4: a spinner is enabled when its slot is filled and
 * disabled when the slot is cleared. Placing the order turns the slots, upgrades, ice choice,
 * notes and hose count into a HookahStatus, hides the dialog and keeps the result for
 * getHookahStatus.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBButtonHookahFlavor;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahFlavor;
import com.solvitor.smoke.pos.data.item.HookahFlavorHouse;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogHookahSelection extends SMoKEDialogWithEscape
{
   private static final Logger LOGGER = LogManager.getLogger();

   private static final long serialVersionUID = 5643471893494914926L;
   private final HBPanel contentPanel = new HBPanel(new Object());
   /**
    * The employee shown on the builder button and written into the HookahStatus. buildGUI reads
    * its name, so it must be set before buildGUI runs.
    */
   private HBUser hookahBuilder = null;
   /**
    * Stays null until Place Order is pressed, so a caller that gets null from getHookahStatus
    * knows no order was built.
    */
   private HookahStatus hookahStatus  = null;
   /**
    * Free text from Add Notes or from a house blend, passed unchanged into the HookahStatus.
    */
   private String notes = "";
   /**
    * Blend label text. It holds a house blend's name after one is picked, and becomes "CUSTOM
    * BLEND" whenever an ordinary flavor is picked or a percentage spinner changes.
    */
   private String mixName = "";

   /**
    * Fetched once per dialog and used for the flavor lists, single flavor lookups by id, and
    * upcharge item lookups.
    */
   private DatabaseAccessLocal db = SmokeUtils.getDB();

   private final HBPanel panelBrands = new HBPanel( 2 );
   private HBPanel panelFlavors = new HBPanel( 0 );
   private Border borderSmall = BorderFactory.createLineBorder( Color.BLACK, 1 ); 
   private Border borderLarge = BorderFactory.createLineBorder( Color.BLACK, 4 );
   
   /**
    * The white borders mark the ice toggle: thick when it is on, thin when it is off.
    */
   private Border borderSmallWhite = BorderFactory.createLineBorder( Color.WHITE, 1 ); 
   private Border borderLargeWhite = BorderFactory.createLineBorder( Color.WHITE, 4 );
   
   /**
    * Flavor lists keyed by the hashCode of the brand name. The same key is the id of that brand's
    * button in bg, which lets brandSelected find the list from the switched button id. Insertion
    * order puts House Blend first.
    */
   private LinkedHashMap< Integer, LinkedList<HookahFlavor> > flavorsByBrand = new LinkedHashMap<>();
   
   /**
    * The four slots a mix can hold, paired in order with spinner1 to spinner4.
    */
   private HBButtonHookahFlavor btnF1 = new HBButtonHookahFlavor(1);
   private HBButtonHookahFlavor btnF2 = new HBButtonHookahFlavor(2);
   private HBButtonHookahFlavor btnF3 = new HBButtonHookahFlavor(3);
   private HBButtonHookahFlavor btnF4 = new HBButtonHookahFlavor(4);
   private HBButton btnIceInBase = new HBButton("ICE IN BASE");
   /**
    * Starts true, but setupGUI flips it once through iceInBaseSelected. A fresh dialog therefore
    * opens with ice in base off (red) unless a house blend says otherwise.
    */
   private boolean iceInBase = true;
   
   private JSpinner spinner1 = new JSpinner();
   private JSpinner spinner2 = new JSpinner();
   private JSpinner spinner3 = new JSpinner();
   private JSpinner spinner4 = new JSpinner();
   private JSpinner spinnerDisposableHoses = new JSpinner();

   private HBLabel lblTotalPercentage = new HBLabel("<html><center>Total Percentage<br>0%</html>");
   private HBButton btnHookahBuilder = new HBButton("<html><center>Hookah Builder<br>XX0000</html>");
   private HBButton btnPlaceHookahOrder = new HBButton( "<html><center>\r\n"
         + "Place<br>\r\n"
         + "Order\r\n"
         + "</html>");
   private final HBButton btnAddNotes = new HBButton("Add Notes");
   private HBLabel lblMixName = new HBLabel("");
   private final HBButton btnCancel = new HBButton("Cancel");
   
   /**
    * Runs when the brand group reports a switch and rebuilds the flavor grid for the chosen brand.
    */
   private ActionListener listener = new ActionListener()
   {
      @Override
      public void actionPerformed( ActionEvent e )
      {
         brandSelected();        
      }
   };
   
   /**
    * Groups the brand buttons so that one brand is switched at a time. setupGUI registers the
    * buttons using the brand hash as their id.
    */
   private HBButtonGroupForHBButtonNew bg = new HBButtonGroupForHBButtonNew( listener, null, false );
   
   public DialogHookahSelection( HBUser user, HBUser hookahBuilder )
   {
      this( user, hookahBuilder, null );
   }
   
   /**
    * When hfh is not null, it prefills all four slots, their percentages, the notes and the ice
    * choice. When hfh is null, the House Blend brand is selected and its flavors are shown.
    */
   public DialogHookahSelection( HBUser user, HBUser hookahBuilder, HookahFlavorHouse hfh )
   {
      super( user );
      // Assigned before buildGUI because buildGUI puts the builder's name on the builder button.
      this.hookahBuilder = hookahBuilder;
      buildGUI();
      // Runs after buildGUI because it needs the spinners, slot buttons and brand panel that
      // buildGUI creates.
      setupGUI( hfh );
   }
   
   private void setupGUI( HookahFlavorHouse hfh )
   {
      // No slot holds a flavor yet, so every percentage spinner starts disabled and adds nothing
      // to the total.
      spinner1.setEnabled(false);
      spinner2.setEnabled(false);
      spinner3.setEnabled(false);
      spinner4.setEnabled(false);
      
      // With read-only editor fields, percentages change only through the arrows or code. The
      // white background keeps them readable while disabled.
      JFormattedTextField tf1 = ( ( JSpinner.DefaultEditor ) spinner1.getEditor() ).getTextField();
      tf1.setEditable( false );    
      tf1.setBackground( Color.white );
      JFormattedTextField tf2 = ( ( JSpinner.DefaultEditor ) spinner2.getEditor() ).getTextField();
      tf2.setEditable( false );    
      tf2.setBackground( Color.white );
      JFormattedTextField tf3 = ( ( JSpinner.DefaultEditor ) spinner3.getEditor() ).getTextField();
      tf3.setEditable( false );    
      tf3.setBackground( Color.white );
      JFormattedTextField tf4 = ( ( JSpinner.DefaultEditor ) spinner4.getEditor() ).getTextField();
      tf4.setEditable( false );    
      tf4.setBackground( Color.white );

      //the hose count can only be changed through the spinner arrows.
      JFormattedTextField tf5 = ( ( JSpinner.DefaultEditor ) spinnerDisposableHoses.getEditor() ).getTextField();
      tf5.setEditable( false );
      tf5.setBackground( Color.white );

      // House blends become one list under a House Blend brand, while ordinary flavors are grouped
      // by brand in the loop below.
      LinkedHashSet<HookahFlavor> flavors = db.getHookahFlavors(true);
      LinkedList<HookahFlavor> houseFlavors = db.getHookahFlavorsHouse(true);
      
      String house = "House Blend";
      // House Blend is inserted first so its button is the first brand shown and its list is ready
      // for the default selection at the end of setupGUI.
      flavorsByBrand.put(house.hashCode(), houseFlavors);
      
      LinkedHashMap< Integer, String > brandMap = new LinkedHashMap<>();
      brandMap.put( house.hashCode(), house );
      
      for ( HookahFlavor fl : flavors )
      {
         //group the flavors by the hash of their brand name.
         int brandHash = fl.getBrand().hashCode();
         LinkedList<HookahFlavor> flavorsForBrand = flavorsByBrand.get(brandHash);
         
         if ( flavorsForBrand == null )
         {
            //doesn't exist yet, so add!
            flavorsForBrand = new LinkedList<>();
         }
         
         flavorsForBrand.add(fl);
         // Putting the list back matters only when it was just created; for an existing key it
         // stores the same list again.
         flavorsByBrand.put( brandHash, flavorsForBrand );
         // Names are kept per hash separately, so each brand gets exactly one button even though
         // flavorsByBrand holds only lists.
         brandMap.put( brandHash, fl.getBrand() );
      }
      
      for ( Map.Entry<Integer, String> e : brandMap.entrySet() )
      {
         HBButton b = new HBButton( e.getValue() );
         b.setPreferredSize( new Dimension( 200, 50 ) );
         
         try
         {
            // The button id is the brand hash, the same key flavorsByBrand uses. If registration
            // fails, the error is shown and the button is still added to the panel.
            bg.add( e.getKey(), b );
         }
         catch ( ExceptionSmokeBasic e1 )
         {
            JOptionPane.showMessageDialog( this, e1 );
         }
         
         panelBrands.add( b );
      }
      
      //flips the initial value and paints the ice in base button.
      iceInBaseSelected(); 
      
      btnF1.setBackground( Constants.RED );
      btnF1.setName( "1" );
      btnF2.setBackground( Constants.RED );
      btnF2.setName( "2" );
      btnF3.setBackground( Constants.RED );
      btnF3.setName( "3" );
      btnF4.setBackground( Constants.RED );
      btnF4.setName( "4" );
      
      if( hfh != null )
      {
         //then we are pre-filling from a house blend.
         btnF1.setFlavor( db.getHookahFlavor( hfh.getFlavor1() ) );
         btnF2.setFlavor( db.getHookahFlavor( hfh.getFlavor2() ) );
         btnF3.setFlavor( db.getHookahFlavor( hfh.getFlavor3() ) );
         btnF4.setFlavor( db.getHookahFlavor( hfh.getFlavor4() ) );
         
         // Stored percentages are fractions. Multiplying by 100 and casting truncates, so 0.25
         // becomes 25 and 0.333 becomes 33. A null percentage sets the spinner to 0.
         if( hfh.getFlavor1Percentage() != null )
         {
            spinner1.setValue( (int)(hfh.getFlavor1Percentage() * 100) );
         }
         else
         { 
            spinner1.setValue( 0 );
         }

         if( hfh.getFlavor2Percentage() != null )
         {
            spinner2.setValue( (int)(hfh.getFlavor2Percentage() * 100) );
         }
         else
         { 
            spinner2.setValue( 0 );
         }

         if( hfh.getFlavor3Percentage() != null )
         {
            spinner3.setValue( (int)(hfh.getFlavor3Percentage() * 100) );
         }
         else
         { 
            spinner3.setValue( 0 );
         }

         if( hfh.getFlavor4Percentage() != null )
         {
            spinner4.setValue( (int)(hfh.getFlavor4Percentage() * 100) );
         }
         else
         { 
            spinner4.setValue( 0 );
         }
         
         notes = hfh.getNotes();
         
         //set it to the flipped value.
         iceInBase = !hfh.isIceInBase();
         // iceInBaseSelected inverts before it paints, so storing the opposite first leaves
         // iceInBase equal to hfh.isIceInBase(), with the matching color.
         iceInBaseSelected();
         
         // Spinners are enabled from the blend's stored flavor ids after their values were set.
         // The change listeners that fired during setValue saw them disabled, and the single total
         // below then counts them all.
         if( hfh.getFlavor1() != null )
         {
            spinner1.setEnabled( true );
         }

         if( hfh.getFlavor2() != null )
         {
            spinner2.setEnabled( true );
         }

         if( hfh.getFlavor3() != null )
         {
            spinner3.setEnabled( true );
         }

         if( hfh.getFlavor4() != null )
         {
            spinner4.setEnabled( true );
         }
         
         // Refreshes the total label, and enables Place Order only if the prefilled percentages
         // sum to exactly 100.
         getTotalOnSpinners();
      }
      else
      {
         //select the house blend brand and show its flavors.
         bg.setSwitchedButtonId( house.hashCode() );
         // brandSelected reads the switched id from bg, so the switch above has to happen first.
         brandSelected();
      }
   }
   
   private void buildGUI()
   {
      setTitle( "Hookah Flavor Builder" );
      setBounds(1, 1, 1923, 1008);      
      getContentPane().setLayout( null );
      
      //*******************************************************
      //*  Main Content
      //*******************************************************
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(contentPanel, BorderLayout.CENTER);
      // Every child below is placed with fixed pixel bounds because contentPanel uses a null
      // layout. Moving a control means editing its setBounds call.
      contentPanel.setLayout(null);
      
      panelBrands.setAsSecondary();
      panelBrands.setBounds( 273, 15, 1621, 75 );
      contentPanel.add( panelBrands );
      
      //-----------------------------------------------------------------
      
      JScrollPane scrollPane = new JScrollPane(  );
      scrollPane.setBounds( 20, 90, 1874, 706 );
      contentPanel.add( scrollPane );
      
      // The flavor panel scrolls inside this pane; brandSelected replaces its children and its
      // layout each time.
      scrollPane.setViewportView( panelFlavors );

      //-----------------------------------------------------------------
      
      btnF1.addActionListener( new ActionListener() 
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            // Clicking a slot button empties that slot; clear works out which spinner to reset
            // from the button's id.
            clear( ( HBButtonHookahFlavor ) e.getSource() );
         }
      } );
      btnF1.setBounds( 20, 807, 150, 150 );
      contentPanel.add( btnF1 );
      
      btnF2.addActionListener( new ActionListener() 
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            clear( ( HBButtonHookahFlavor ) e.getSource() );
         }
      } );
      btnF2.setBounds( 273, 807, 150, 150 );
      contentPanel.add( btnF2 );
      
      btnF3.addActionListener( new ActionListener() 
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            clear( ( HBButtonHookahFlavor ) e.getSource() );
         }
      } );
      btnF3.setBounds( 527, 807, 150, 150 );
      contentPanel.add( btnF3 );
      
      btnF4.addActionListener( new ActionListener() 
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            clear( ( HBButtonHookahFlavor ) e.getSource() );
         }
      } );
      btnF4.setBounds( 777, 807, 150, 150 );
      contentPanel.add( btnF4 );
      
      //******************************************************
      
      btnIceInBase.addActionListener( new ActionListener() 
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            iceInBaseSelected();
         }
      } );
      
      btnIceInBase.setFont( new Font( "Tahoma", Font.PLAIN, 20 ) );
      btnIceInBase.setBounds( 1317, 807, 150, 70 );
      contentPanel.add( btnIceInBase );
      
      //====================================
      HBLabel brandsLabel = new HBLabel("Select a brand: ");
      brandsLabel.setFont( HBLNFSettings.FONT_35 );
      panelBrands.add( brandsLabel );
      
      //---------------------------
      SpinnerNumberModel spinnerModel1 = new SpinnerNumberModel( 0, 0, 100, 5 );
      SpinnerNumberModel spinnerModel2 = new SpinnerNumberModel( 0, 0, 100, 5 );
      SpinnerNumberModel spinnerModel3 = new SpinnerNumberModel( 0, 0, 100, 5 );
      SpinnerNumberModel spinnerModel4 = new SpinnerNumberModel( 0, 0, 100, 5 );
      
      spinner1.setFont( new Font( "Tahoma", Font.PLAIN, 37 ) );
      spinner1.setModel( spinnerModel1 );
      spinner1.setBounds( 180, 807, 81, 150 );
      contentPanel.add( spinner1 );
      
      spinner2.setFont( new Font( "Tahoma", Font.PLAIN, 37 ) );
      spinner2.setModel( spinnerModel2 );
      spinner2.setBounds( 433, 807, 69, 150 );
      contentPanel.add( spinner2 );
      
      spinner3.setFont( new Font( "Tahoma", Font.PLAIN, 37 ) );
      spinner3.setModel( spinnerModel3 );
      spinner3.setBounds( 687, 807, 69, 150 );
      contentPanel.add( spinner3 );
      
      spinner4.setFont( new Font( "Tahoma", Font.PLAIN, 37 ) );
      spinner4.setModel( spinnerModel4 );
      spinner4.setBounds( 937, 807, 69, 150 );
      contentPanel.add( spinner4 );
      
      lblTotalPercentage.setFont( new Font( "Tahoma", Font.PLAIN, 27 ) );
      lblTotalPercentage.setHorizontalAlignment( SwingConstants.CENTER );
      lblTotalPercentage.setBounds( 1041, 887, 262, 70 );
      contentPanel.add( lblTotalPercentage );
      
      //---------------------------
      spinner1.addChangeListener( new ChangeListener() 
      {
         @Override
         public void stateChanged( ChangeEvent e )
         {
            mixName = "CUSTOM BLEND";
            getTotalOnSpinners();
         }
      } );
      
      spinner2.addChangeListener( new ChangeListener() 
      {
         @Override
         public void stateChanged( ChangeEvent e )
         {
            mixName = "CUSTOM BLEND";
            getTotalOnSpinners();
         }
      } );
      
      spinner3.addChangeListener( new ChangeListener() 
      {
         @Override
         public void stateChanged( ChangeEvent e )
         {
            mixName = "CUSTOM BLEND";
            getTotalOnSpinners();
         }
      } );
      
      spinner4.addChangeListener( new ChangeListener() 
      {
         @Override
         public void stateChanged( ChangeEvent e )
         {
            mixName = "CUSTOM BLEND";
            getTotalOnSpinners();
         }
      } );
      
      //---------------------------
      lblTotalPercentage.setForeground( Constants.RED );
      btnF1.setForeground( Color.WHITE );
      btnF2.setForeground( Color.WHITE );
      btnF3.setForeground( Color.WHITE );
      btnF4.setForeground( Color.WHITE );
      btnIceInBase.setForeground( Color.WHITE );
      
      btnPlaceHookahOrder.addActionListener( new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent arg0 )
         {
            // Reachable only after getTotalOnSpinners has enabled the button at a 100% total.
            buildHookahStatus();
         }
      } );
      
      btnPlaceHookahOrder.setForeground(Color.BLACK);
      btnPlaceHookahOrder.setFont(new Font("Tahoma", Font.PLAIN, 35));
      btnPlaceHookahOrder.setBounds(1637, 807, 257, 84);
      contentPanel.add(btnPlaceHookahOrder);
      
      btnHookahBuilder.addActionListener( new ActionListener() 
      {
         @Override
         public void actionPerformed( ActionEvent arg0 )
         {
            changeHookahBuilder();
         }
      } );

      btnHookahBuilder.setFont(new Font("Tahoma", Font.PLAIN, 20));
      btnHookahBuilder.setBounds(20, 19, 247, 70);
      contentPanel.add(btnHookahBuilder);
      
      // Replaces the placeholder text with the current builder's name, so hookahBuilder must be
      // non-null here.
      btnHookahBuilder.setText( String.format( "<html><center>Hookah Builder<br>%s</html>", hookahBuilder.getName() ) );
      
      btnAddNotes.setFontSize( 20 );
      
      btnAddNotes.addActionListener( new ActionListener() 
      {
         @Override
         public void actionPerformed( ActionEvent arg0 )
         {
            addHookahNotes();
         }
      } );
      btnAddNotes.setForeground(Color.BLACK);
      btnAddNotes.setBounds(1477, 807, 150, 70);
      contentPanel.add(btnAddNotes);
      // Starts disabled; only getTotalOnSpinners enables it, when the total reaches 100.
      btnPlaceHookahOrder.setEnabled(false);
      lblMixName.setHorizontalAlignment(SwingConstants.CENTER);
      lblMixName.setFont(new Font("Tahoma", Font.PLAIN, 27));
      lblMixName.setBounds(1039, 807, 264, 70);
      
      contentPanel.add(lblMixName);
      
      btnCancel.addActionListener( new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent arg0 )
         {
            // Cancel never builds a HookahStatus, so getHookahStatus stays null after it.
            close();
         }
      } );
      btnCancel.setForeground(Color.BLACK);
      btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
      btnCancel.setBounds(1637, 908, 257, 51);
      contentPanel.add(btnCancel);
      // Starts at one hose, never goes below zero, has no upper bound, and changes by one per
      // arrow click.
      spinnerDisposableHoses.setModel(new SpinnerNumberModel(new Integer(1), new Integer(0), null, new Integer(1)));
      spinnerDisposableHoses.setFont(new Font("Tahoma", Font.PLAIN, 37));
      spinnerDisposableHoses.setBounds(1558, 887, 69, 70);
      
      contentPanel.add(spinnerDisposableHoses);
      
      HBLabel lblTotalPercentage_1 = new HBLabel("Disposable Hoses");
      lblTotalPercentage_1.setHorizontalAlignment(SwingConstants.RIGHT);
      lblTotalPercentage_1.setForeground(new Color(255, 46, 46));
      lblTotalPercentage_1.setFont(new Font("Tahoma", Font.PLAIN, 27));
      lblTotalPercentage_1.setBounds(1317, 888, 231, 70);
      contentPanel.add(lblTotalPercentage_1);
   }
   
   /**
    * Offers the current notes as the default input. Cancel returns null and changes nothing. An
    * entry that is blank after trimming also keeps the old notes, so notes can be replaced here
    * but not emptied.
    */
   protected void addHookahNotes()
   {
      String input = JOptionPane.showInputDialog( this, "What would you like to add to this order?", notes );
      
      if ( null != input )
      {
         input = input.trim();
         
         if ( input.length() > 0 )
         {
            notes = input;
         }
      }
   }

   /**
    * Asks for an employee through SmokeUtils.selectEmployee. A null answer keeps the current
    * builder and tells the operator so; otherwise the builder and the button text are updated.
    */
   protected void changeHookahBuilder()
   {
      HBUser u = SmokeUtils.selectEmployee( this, user, "Who is building this hookah?" );
      
      if ( u != null )
      {
         hookahBuilder = u;
         btnHookahBuilder.setText( String.format( "<html><center>Hookah Builder<br>%s</html>", hookahBuilder.getName() ) );
      }
      else
      {
         JOptionPane.showMessageDialog( this, "No change made to hookah builder." );
      }
   }

   /**
    * Toggles rather than sets: each call inverts iceInBase and then repaints the button, green
    * with a thick white border when on, red with a thin white border when off. A caller that needs
    * a specific value stores its opposite first.
    */
   protected void iceInBaseSelected()
   {
      iceInBase = !iceInBase;
      
      if( iceInBase )
      {
         btnIceInBase.setBorder( borderLargeWhite );
         btnIceInBase.setBackground( Constants.GREEN );
      }   
      else
      {
         btnIceInBase.setBorder( borderSmallWhite );
         btnIceInBase.setBackground( Constants.RED );
      }
   }

   /**
    * Empties one slot by resetting its flavor, spinner value and spinner state, then rebalances
    * the remaining filled slots through setValueOnSpinners. The value is zeroed before the spinner
    * is disabled, so the change listener still sees it enabled. Example: slots 1 to 3 at 34/33/33;
    * clearing slot 2 leaves slots 1 and 3, which become 50/50. An id outside 1 to 4 resets only
    * the flavor.
    */
   protected void clear( HBButtonHookahFlavor button )
   {
      button.setFlavor( null );
      
      if ( button.getId() == 1 )
      {
         spinner1.setValue( 0 );
         spinner1.setEnabled( false );
      }
      else if ( button.getId() == 2 )
      {
         spinner2.setValue( 0 );
         spinner2.setEnabled( false );
      }
      else if ( button.getId() == 3 )
      {
         spinner3.setValue( 0 );
         spinner3.setEnabled( false );
      }
      else if ( button.getId() == 4 )
      {
         spinner4.setValue( 0 );
         spinner4.setEnabled( false );
      }
      
      setValueOnSpinners();
   } 
   /**
    * Rebuilds the flavor grid for the brand currently switched in bg, removing the previous
    * buttons first. Buttons fill rows of maxAcross columns left to right, so 23 flavors make two
    * full rows of 11 and a third row holding one.
    */
   protected void brandSelected()
   {
      panelFlavors.removeAll();
      panelFlavors.revalidate();
      panelFlavors.repaint();
      panelFlavors.setLayout( new GridBagLayout() );
      
      // The key is the brand hash used when the buttons were registered. Entries that are
      // HookahFlavorHouse take the house-blend path in flavorSelected.
      LinkedList<HookahFlavor> flavors = flavorsByBrand.get( bg.getSwitchedButtonId() );

      int x = 0;
      int y = 0;
      int maxAcross = 11; 
      
      for ( HookahFlavor hf : flavors  )
      {
         // Grid buttons use id 0, which no branch of clear matches. Their only job is to pass
         // their flavor to flavorSelected.
         HBButtonHookahFlavor b = new HBButtonHookahFlavor( hf, 0 );
         b.setActionCommand( String.valueOf( hf.getId() ) );
         b.setPreferredSize( new Dimension( 150, 150 ) );
         b.setBorder( borderSmall );
         b.addActionListener( new ActionListener()
         {
            @Override
            public void actionPerformed( ActionEvent e )
            {
               HBButtonHookahFlavor thisButton = ( HBButtonHookahFlavor ) e.getSource();
               flavorSelected( thisButton.getFlavor() );
            }
         });
         
         // x++ places the button in the current column and then advances; when x reaches maxAcross
         // the next button wraps to a new row.
         panelFlavors.add(b, new GridBagConstraints(x++, y, 1, 1, 0.0, 0.0, 
               GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 5, 5));

         if ( x == maxAcross )
         {
            x = 0;
            y++;
         }
      }
   }
   
   /**
    * A house blend replaces all four slots at once with its flavors and percentages. Any other
    * flavor goes into the first empty slot, checked from 1 to 4, and triggers an even split. When
    * all four slots are full, an ordinary flavor only renames the mix and re-splits the filled
    * slots evenly.
    */
   protected void flavorSelected( HookahFlavor flavor )
   {
      if ( flavor instanceof HookahFlavorHouse )
      {
         HookahFlavorHouse hfh = ( HookahFlavorHouse ) flavor;
         HookahFlavor h1 = db.getHookahFlavor( hfh.getFlavor1() );
         HookahFlavor h2 = db.getHookahFlavor( hfh.getFlavor2() );
         HookahFlavor h3 = db.getHookahFlavor( hfh.getFlavor3() );
         HookahFlavor h4 = db.getHookahFlavor( hfh.getFlavor4() );
         
         // A slot whose stored id finds no flavor is emptied. The spinner is enabled before
         // setValue so the change listener counts the new share. Example: percentages 0.6 and 0.4
         // with two empty ids give 60 and 40, with slots 3 and 4 cleared.
         if ( h1 != null )
         {
            btnF1.setFlavor( h1 );
            spinner1.setEnabled( true );
            spinner1.setValue( (int) (hfh.getFlavor1Percentage() * 100 ) );
         }
         else
         {
            btnF1.setFlavor( null );
            spinner1.setValue( 0 );
            spinner1.setEnabled( false );
         }
         
         if ( h2 != null )
         {
            btnF2.setFlavor( h2 );
            spinner2.setEnabled( true );
            spinner2.setValue( (int) (hfh.getFlavor2Percentage() * 100 ) );
         }
         else
         {
            btnF2.setFlavor( null );
            spinner2.setValue( 0 );
            spinner2.setEnabled( false );
         }
         
         if ( h3 != null )
         {
            btnF3.setFlavor( h3 );
            spinner3.setEnabled( true );
            spinner3.setValue( (int) (hfh.getFlavor3Percentage() * 100 ) );
         }
         else
         {
            btnF3.setFlavor( null );
            spinner3.setValue( 0 );
            spinner3.setEnabled( false );
         }
         
         if ( h4 != null )
         {
            btnF4.setFlavor( h4 );
            spinner4.setEnabled( true );
            spinner4.setValue( (int) (hfh.getFlavor4Percentage() * 100 ) );
         }
         else
         {
            btnF4.setFlavor( null );
            spinner4.setValue( 0 );
            spinner4.setEnabled( false );
         }
         
         //set it to the flipped value.
         iceInBase = !hfh.isIceInBase();
         iceInBaseSelected();

         notes = hfh.getNotes();
         
         // Set after every spinner update, because each spinner change resets mixName to "CUSTOM
         // BLEND". Moving this line up would lose the blend name.
         mixName = hfh.getFlavor();

         // Redraws the label with the blend name and the final total.
         getTotalOnSpinners();
      }
      else
      {
         mixName = "CUSTOM BLEND";
         
         //add in the next free one.
         if ( btnF1.getFlavor() == null )
         {
            btnF1.setFlavor( flavor );
            spinner1.setEnabled( true );
         }
         else if ( btnF2.getFlavor() == null )
         {
            btnF2.setFlavor( flavor );
            spinner2.setEnabled( true );
         }
         else if ( btnF3.getFlavor() == null )
         {
            btnF3.setFlavor( flavor );
            spinner3.setEnabled( true );
         }
         else if ( btnF4.getFlavor() == null )
         {
            btnF4.setFlavor( flavor );
            spinner4.setEnabled( true );
         }
         
         // Rebalances all filled slots evenly, discarding any percentages already set by hand.
         setValueOnSpinners();
      }
   }

   /**
    * Sums only enabled spinners, so a cleared slot's leftover value never counts. It then updates
    * the total label, the Place Order button and the mix name label. Example: 50 and 45 give 95%,
    * red and disabled; one arrow click raises 45 to 50, giving 100%, green and enabled.
    */
   private int getTotalOnSpinners()
   {
      int total = 0;
      
      if ( spinner1.isEnabled() )
      {
         total += (Integer)spinner1.getValue();
      }
      
      if ( spinner2.isEnabled() )
      {
         total += (Integer)spinner2.getValue();
      }
      
      if ( spinner3.isEnabled() )
      {
         total += (Integer)spinner3.getValue();
      }
      
      if ( spinner4.isEnabled() )
      {
         total += (Integer)spinner4.getValue();
      }
      
      lblTotalPercentage.setText( String.format( "<html><center>Total Percentage<br>%d%%</html>", total ) );
      
      if ( total == 100 )
      {
         lblTotalPercentage.setForeground(Constants.GREEN);
         btnPlaceHookahOrder.setEnabled(true);
      }
      else
      {
         lblTotalPercentage.setForeground( Constants.RED );
         btnPlaceHookahOrder.setEnabled( false );
      }
      
      lblMixName.setText( String.format( "<html><center>%s</html>", mixName ) );
      
      return total;
   }
   
   /**
    * Splits 100 evenly across the enabled spinners in slot order. With three slots the extra point
    * goes to the first (34/33/33). With no enabled spinner nothing changes. Each setValue that
    * changes a value fires the change listener, which refreshes the total.
    */
   private void setValueOnSpinners()
   {
      int total = 0;

      ArrayList<JSpinner> spinners = new ArrayList<>();
      
      if( spinner1.isEnabled() )
      {
         spinners.add( spinner1 );
         total++;
      }
      
      if( spinner2.isEnabled() )
      {
         spinners.add( spinner2 );
         total++;
      }
      
      if( spinner3.isEnabled() )
      {
         spinners.add( spinner3 );
         total++;
      }

      if( spinner4.isEnabled() )
      {
         spinners.add( spinner4 );
         total++;
      }
      
      if( total == 1 )
      {
         spinners.get(0).setValue( 100 );
      }
      else if( total == 2 )
      {
         spinners.get(0).setValue( 50 );
         spinners.get(1).setValue( 50 );
      }
      else if( total == 3 )
      {
         spinners.get(0).setValue( 34 );
         spinners.get(1).setValue( 33 );
         spinners.get(2).setValue( 33 );
      }
      else if( total == 4 )
      {
         spinners.get(0).setValue( 25 );
         spinners.get(1).setValue( 25 );
         spinners.get(2).setValue( 25 );
         spinners.get(3).setValue( 25 );
         
      }
   }

   /**
    * Turns the dialog state into a HookahStatus. For each filled slot it records the item id and a
    * "brand - flavor" name, adds one to mixCount, and looks up the flavor's upcharge item. Only
    * the single highest-priced upcharge, by retail price, is kept.
    */
   protected void buildHookahStatus()
   {
      int mixCount = 0;
      double flavorUpgrade = 0;
      int upgradeToUse = 0;
      
      Integer f1Id = null;
      Integer f2Id = null;
      Integer f3Id = null;
      Integer f4Id = null;
      
      String flavorName1 = null;
      String flavorName2 = null;
      String flavorName3 = null;
      String flavorName4 = null;
      
      HookahFlavor flavor1 = btnF1.getFlavor();
      HookahFlavor flavor2 = btnF2.getFlavor();
      HookahFlavor flavor3 = btnF3.getFlavor();
      HookahFlavor flavor4 = btnF4.getFlavor();
      
      if ( flavor1 != null )
      {
         f1Id = flavor1.getItemId();
         flavorName1 = flavor1.getBrand() + " - " + flavor1.getFlavor();
         mixCount++;
         
         if ( flavor1.getUpchargeItemId() != null )
         {
            HBItem upgradeItem = db.itemGetFromId( flavor1.getUpchargeItemId() );
         
            if ( upgradeItem != null )
            {
               // The strict less-than keeps the earlier slot when prices are equal. Example: slot
               // 1's upcharge retails at 2.00 and slot 3's at 3.50, so slot 3's item id ends up in
               // upgradeToUse.
               if ( flavorUpgrade < upgradeItem.getMasterSku().getRetailPerItem() )
               {
                  upgradeToUse = upgradeItem.getId();
                  flavorUpgrade = upgradeItem.getMasterSku().getRetailPerItem();
               }
            }
         }
      }
      
      if ( flavor2 != null )
      {
         f2Id = flavor2.getItemId();
         flavorName2 = flavor2.getBrand() + " - " + flavor2.getFlavor();
         mixCount++;
         
         if ( flavor2.getUpchargeItemId() != null )
         {
            HBItem upgradeItem = db.itemGetFromId( flavor2.getUpchargeItemId() );
            
            if ( upgradeItem != null )
            {
               if ( flavorUpgrade < upgradeItem.getMasterSku().getRetailPerItem() )
               {
                  upgradeToUse = upgradeItem.getId();
                  flavorUpgrade = upgradeItem.getMasterSku().getRetailPerItem();
               }
            }
         }
      }

      if ( flavor3 != null )
      {
         f3Id = flavor3.getItemId();
         flavorName3 = flavor3.getBrand() + " - " + flavor3.getFlavor();
         mixCount++;
         
         if ( flavor3.getUpchargeItemId() != null )
         {
            HBItem upgradeItem = db.itemGetFromId( flavor3.getUpchargeItemId() );
            
            if ( upgradeItem != null )
            {
               if ( flavorUpgrade < upgradeItem.getMasterSku().getRetailPerItem() )
               {
                  upgradeToUse = upgradeItem.getId();
                  flavorUpgrade = upgradeItem.getMasterSku().getRetailPerItem();
               }
            }
         }
      }
      
      if ( flavor4 != null )
      {
         f4Id = flavor4.getItemId();
         flavorName4 = flavor4.getBrand() + " - " + flavor4.getFlavor();
         mixCount++;
         
         if ( flavor4.getUpchargeItemId() != null )
         {
            HBItem upgradeItem = db.itemGetFromId( flavor4.getUpchargeItemId() );
            
            if ( upgradeItem != null )
            {
               if ( flavorUpgrade < upgradeItem.getMasterSku().getRetailPerItem() )
               {
                  upgradeToUse = upgradeItem.getId();
                  flavorUpgrade = upgradeItem.getMasterSku().getRetailPerItem();
               }
            }
         }
      }
      
      //================================
      
      //now lets add the actual upgrades.
      HashSet<Integer> upgrades = new HashSet<>();
      
      //flavor upgrade
      if ( upgradeToUse > 0  )
      {
         // Zero means no flavor had an upcharge item that could be found.
         upgrades.add( upgradeToUse );
      }
      
      // Metadata ids of 0 or below mean the upgrade is not set up. Two flavors add the two-mix
      // item, three or four add the three-plus item, and one flavor adds neither. The HashSet
      // keeps a single copy if the same id is added twice.
      if ( mixCount == 2 && SMoKEMetaData.getHookahUpgradeMix2() > 0 )
      {
         upgrades.add( SMoKEMetaData.getHookahUpgradeMix2() );
      }
      else if ( mixCount > 2 && SMoKEMetaData.getHookahUpgradeMix3Plus() > 0 )
      {
         upgrades.add( SMoKEMetaData.getHookahUpgradeMix3Plus() );
      }
      
      // Uses the final toggle state, so this item is added only while the button shows green.
      if ( iceInBase && SMoKEMetaData.getHookahUpgradeIceInBase() > 0 )
      {
         upgrades.add( SMoKEMetaData.getHookahUpgradeIceInBase() );
      }
      
      //================================
      //create the status.
      Double flavor1Percentage = getPercentage( spinner1 );
      Double flavor2Percentage = getPercentage( spinner2 );
      Double flavor3Percentage = getPercentage( spinner3 );
      Double flavor4Percentage = getPercentage( spinner4 );
      
      // The cast unboxes the Integer held by the hose spinner's model.
      int disposableHoseCount = ( int ) spinnerDisposableHoses.getValue();
      
      hookahStatus = new HookahStatus( hookahBuilder.getId(), mixName,
            f1Id, flavor1Percentage,
            f2Id, flavor2Percentage,
            f3Id, flavor3Percentage,
            f4Id, flavor4Percentage,
            iceInBase, notes, upgrades,
            flavorName1, flavorName2, flavorName3, flavorName4,
            disposableHoseCount );
      
      // The dialog is only hidden here; the caller reads the built status afterwards through
      // getHookahStatus.
      setVisible( false );
   }

   /**
    * Turns a whole-number percentage into a fraction (25 becomes 0.25) and reports 0 as null.
    * Empty shares are therefore stored as absent, matching the null percentages that setupGUI
    * reads back as 0.
    */
   private Double getPercentage( JSpinner spinner )
   {
      Double p = null;
      int val = ( int ) spinner.getValue();
      
      if ( val > 0 )
      {
         p = val / 100.0;
      }
      
      return p;
   }

   /**
    * Null until Place Order has run; after that, the status from the most recent placement.
    */
   public HookahStatus getHookahStatus()
   {
      return hookahStatus;
   }
}
