/*
 * Edits one InstagramScheduledPost in a fixed-position Swing dialog. The constructor builds the
 * widgets, copies the post's name, notes, caption, date, two hash tag lists and media path into
 * them, and then sets the button states. Hash tag add and edit actions on either table call the
 * post's own list methods first, and change the table only when the post accepts the change.
 * Remove actions call the post's remove method for each selected tag, then drop the selected rows.
 * updateStats recounts tags and characters after every change and turns two limit labels on or
 * off. saveISP treats those labels as its checks before it writes the text fields and date into
 * the post and stores it. The media path is written to the post by applyImage as soon as an image
 * is accepted, not at save time.
 */
package com.solvitor.modules.instagramModule.gui;

import com.solvitor.modules.instagramModule.data.HashTagList;
import com.solvitor.modules.instagramModule.data.InstagramScheduledPost;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so both hash tag tables report selection changes back to this dialog,
 * which uses them to refresh the Edit and Remove buttons; the other callbacks do nothing.
 */
public class DialogInstagramScheduledPostsEditor extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long		serialVersionUID				= -8057716199912908148L;

	/**
	 * Stays null when the logo file cannot be loaded; applyImage falls back to this icon whenever
	 * it clears the preview or cannot load a picture.
	 */
	private ImageIcon				instagramLogo					= null;

	/**
	 * The same object passed to the constructor. Hash tag and media changes are written to it
	 * immediately, while name, notes, caption and date are written only by a save that passes
	 * every check.
	 */
	private InstagramScheduledPost	scheduledPost					= null;

	private HBButton				btnSave							= new HBButton("Save");
	private JTextArea				txtCaption						= new JTextArea();
	/**
	 * Built in buildGUI with metadata index MDI_BASIC; the hash tag methods test getMetaDataIndex
	 * to decide which list on the post to change, so this index is what ties the table to the
	 * appended list.
	 */
	private HBTable					tableHashTags;
	/**
	 * Built with MDI_BASIC_SECONDARY, which routes its edits to the post's follow-up list; it is
	 * left out of both counts in updateStats.
	 */
	private HBTable					tableHashTagsFollowUp;
	private JTextField				txtName							= new JTextField();
	private JTextArea				txtDesciption					= new JTextArea();

	private HBButton				btnHashTagAdd					= new HBButton("+");
	private HBButton				btnHashTagEdit					= new HBButton("*");
	private HBButton				btnHashTagRemove				= new HBButton("-");

	private HBButton				btnHashTagFollowUpAdd			= new HBButton("+");
	private HBButton				btnHashTagFollowUpEdit			= new HBButton("*");
	private HBButton				btnHashTagFollowUpRemove		= new HBButton("-");

	/**
	 * Replaced by a new label in setupGUI, so this first instance is never shown; applyImage later
	 * swaps only its icon.
	 */
	private JLabel					lblProfilePic					= new JLabel();
	/**
	 * Shown or hidden only by updateStats, and its visibility is also the flag saveISP checks
	 * before it saves.
	 */
	private HBLabel					lblMaximumHashTagError			= new HBLabel("Maximum 30 Hash Tags");
	private HBLabel					lblHashTagsInCaption			= new HBLabel();
	private HBLabel					lblHashTagsAppended				= new HBLabel();
	private HBLabel					lblHashTagTotal					= new HBLabel();
	/**
	 * Like the hash tag limit label, its visibility is set by updateStats and read by saveISP as a
	 * save check.
	 */
	private HBLabel					lblMaximumCharError				= new HBLabel("Maximum 2200 Characters");
	private HBLabel					lblCharCaption					= new HBLabel();
	private HBLabel					lblCharHashTags					= new HBLabel();
	private HBLabel					lblCharTotal					= new HBLabel();

	/**
	 * Starts with no date; loadPost fills it from the post and saveISP reads it back with
	 * getDateTime.
	 */
	private PanelDateComponent		dateScheduled					= new PanelDateComponent("Scheduled Time", (DateTime) null, true, false, false);

	private HBPanel					contentPane;
	/**
	 * Matches the preview label's 716 by 716 bounds, so every scaled image and the logo fit inside
	 * that box.
	 */
	private static final int		RESIZE_TO						= 716;
	private Border					border							= BorderFactory.createLineBorder(Color.WHITE, 5);
	/**
	 * Hidden by applyImage and shown again only after an image is accepted, so its numbers always
	 * describe the image currently on the post.
	 */
	private HBPanel					panelImageStats					= new HBPanel("Image Stats", true);
	private HBLabel					lblAspectRatio					= new HBLabel("");
	private HBLabel					lblHeight						= new HBLabel("");
	private HBLabel					lblWidth						= new HBLabel("");

	/**
	 * The order matters: buildGUI creates contentPane and both tables, setupGUI adds the preview
	 * to that pane, loadPost fills the tables and calls applyImage, which needs the preview label,
	 * and updateButtons runs last so it sees the selection that exists after loading.
	 */
	public DialogInstagramScheduledPostsEditor(HBUser user, InstagramScheduledPost scheduledPost)
	{
		super(user);
		this.scheduledPost = scheduledPost;
		buildGUI();
		setupGUI();
		addListeners();
		loadPost();
		updateButtons();
	}

	/**
	 * Only key releases in the caption trigger a recount. Text set in code, such as in loadPost,
	 * fires no key event, which is why those paths call updateStats themselves.
	 */
	private void addListeners()
	{
		txtCaption.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent event)
			{
				updateStats();
			}
		});
	}

	/**
	 * Loads the logo, scales it to the preview size and places the preview label beside the
	 * caption box.
	 */
	private void setupGUI()
	{
		// Load icons
		instagramLogo = ShareDriveFactory.getImageIcon("./data/images/misc/ig.png");
		if (instagramLogo != null)
		{
			Utils.scaleImage(instagramLogo, RESIZE_TO, RESIZE_TO, true);
			// A new label replaces the field's first instance, so anything that used lblProfilePic
			// before this point would be holding a label that is never shown.
			lblProfilePic = new JLabel(instagramLogo, SwingConstants.CENTER);
		}
		else
			lblProfilePic = new JLabel();

		lblProfilePic.setBorder(border);
		// Same top edge and height as the caption scroll pane, which starts at y 135 and is 716
		// tall.
		lblProfilePic.setBounds(650, 135, 716, 716);

		contentPane.add(lblProfilePic);
		lblProfilePic.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Lays out every widget with a null layout, so each component needs explicit setBounds values.
	 * Those values are relative to the parent they are added to, the content pane or one of the
	 * titled panels.
	 */
	private void buildGUI()
	{
		setTitle("Instagram Scheduled Post Editor");

		// Main window frame
		setBounds(1, 1, 1900, 983);
		contentPane = new HBPanel(new Object());
		// With a null layout nothing is placed automatically; a component added without setBounds
		// keeps a size of zero and does not show.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(20, 862, 919, 67);
		contentPane.add(btnClose);
		txtDesciption.setWrapStyleWord(true);
		txtDesciption.setLineWrap(true);
		// These coordinates are inside panelHashTags; the follow-up buttons below use the same
		// numbers because they sit in panelFollowUp, which has the same 277 by 268 size.
		btnHashTagAdd.setBounds(197, 25, 70, 70);
		btnHashTagAdd.setFontSize(45);
		btnHashTagEdit.setBounds(197, 106, 70, 70);
		btnHashTagEdit.setFontSize(45);
		btnHashTagRemove.setBounds(197, 187, 70, 70);
		btnHashTagRemove.setFontSize(45);
		// Coordinates relative to panelCharCount; the value labels sit at x 212, to the right of
		// their titles, which end at x 201.
		lblCharTotal.setBounds(212, 74, 52, 25);
		lblCharTotal.setVerticalAlignment(SwingConstants.TOP);
		lblCharTotal.setHorizontalAlignment(SwingConstants.LEFT);
		lblCharTotal.setFontSize(18);
		lblCharHashTags.setBounds(212, 49, 52, 25);
		lblCharHashTags.setVerticalAlignment(SwingConstants.TOP);
		lblCharHashTags.setHorizontalAlignment(SwingConstants.LEFT);
		lblCharHashTags.setFontSize(18);
		lblCharCaption.setBounds(212, 24, 52, 25);
		lblCharCaption.setVerticalAlignment(SwingConstants.TOP);
		lblCharCaption.setHorizontalAlignment(SwingConstants.LEFT);
		lblCharCaption.setFontSize(18);
		lblMaximumCharError.setBounds(10, 99, 257, 25);
		lblMaximumCharError.setVerticalAlignment(SwingConstants.TOP);
		lblMaximumCharError.setHorizontalAlignment(SwingConstants.CENTER);
		lblMaximumCharError.setFontSize(18);
		lblMaximumCharError.setFontColor(new Color(181, 29, 34));
		lblMaximumHashTagError.setBounds(10, 98, 258, 25);
		lblMaximumHashTagError.setVerticalAlignment(SwingConstants.TOP);
		lblMaximumHashTagError.setHorizontalAlignment(SwingConstants.CENTER);
		lblMaximumHashTagError.setFontSize(18);
		lblMaximumHashTagError.setFontColor(Constants.RED);
		// Coordinates relative to panelHashTagCount; values sit at x 163, just past titles that
		// end at x 152.
		lblHashTagTotal.setBounds(163, 71, 52, 25);
		lblHashTagTotal.setVerticalAlignment(SwingConstants.TOP);
		lblHashTagTotal.setHorizontalAlignment(SwingConstants.LEFT);
		lblHashTagTotal.setFontSize(18);
		lblHashTagsAppended.setBounds(163, 46, 52, 25);
		lblHashTagsAppended.setVerticalAlignment(SwingConstants.TOP);
		lblHashTagsAppended.setHorizontalAlignment(SwingConstants.LEFT);
		lblHashTagsAppended.setFontSize(18);
		lblHashTagsInCaption.setBounds(163, 21, 52, 25);
		lblHashTagsInCaption.setVerticalAlignment(SwingConstants.TOP);
		lblHashTagsInCaption.setHorizontalAlignment(SwingConstants.LEFT);
		lblHashTagsInCaption.setFontSize(18);
		txtCaption.setWrapStyleWord(true);
		txtCaption.setLineWrap(true);
		btnHashTagFollowUpAdd.setFontSize(45);
		btnHashTagFollowUpAdd.setBounds(197, 25, 70, 70);
		btnHashTagFollowUpEdit.setFontSize(45);
		btnHashTagFollowUpEdit.setBounds(197, 106, 70, 70);
		btnHashTagFollowUpRemove.setFontSize(45);
		btnHashTagFollowUpRemove.setBounds(197, 187, 70, 70);
		// Save sits at x 950 and Close at x 20, each 919 wide, sharing the bottom row.
		btnSave.setBounds(950, 862, 919, 67);
		contentPane.add(btnSave);
		btnSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				saveISP();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		HBLabel lblHashTagListName = new HBLabel("Title");
		lblHashTagListName.setBounds(10, 23, 46, 35);
		contentPane.add(lblHashTagListName);
		lblHashTagListName.setHorizontalAlignment(SwingConstants.RIGHT);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtName.setColumns(10);
		// Both button sets call the same three methods and differ only in the table they pass in;
		// that table's metadata index then picks the post's list.
		btnHashTagRemove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hashTagRemove(tableHashTags);
			}
		});
		btnHashTagEdit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hashTagEdit(tableHashTags);
			}
		});
		btnHashTagAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hashTagAdd(tableHashTags);
			}
		});
		btnHashTagFollowUpRemove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hashTagRemove(tableHashTagsFollowUp);
			}
		});
		btnHashTagFollowUpEdit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hashTagEdit(tableHashTagsFollowUp);
			}
		});
		btnHashTagFollowUpAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hashTagAdd(tableHashTagsFollowUp);
			}
		});
		txtName.setBounds(66, 23, 511, 35);
		contentPane.add(txtName);
		HBLabel lblNotes = new HBLabel(true, true, "Notes");
		lblNotes.setBounds(588, 23, 53, 51);
		contentPane.add(lblNotes);
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(651, 23, 931, 101);
		contentPane.add(scrollPaneNotes);
		scrollPaneNotes.setViewportView(txtDesciption);
		dateScheduled.setBounds(66, 69, 346, 55);
		contentPane.add(dateScheduled);

		HBPanel panelHashTags = new HBPanel("Hash Tags to Append to Caption", true);
		panelHashTags.setBounds(1592, 23, 277, 268);
		contentPane.add(panelHashTags);
		panelHashTags.setLayout(null);
		JScrollPane scrollPaneHashTags = new JScrollPane();
		scrollPaneHashTags.setBounds(10, 25, 177, 232);
		panelHashTags.add(scrollPaneHashTags);
		// Passing this as the callback source is how selection changes reach
		// doSomethingWhenTableIsSelected.
		tableHashTags = new HBTable(HBObjectString.getMetaData(user, this, HBObjectString.MDI_BASIC, "Hash Tag"));
		scrollPaneHashTags.setViewportView(tableHashTags);
		panelHashTags.add(btnHashTagAdd);
		panelHashTags.add(btnHashTagEdit);
		panelHashTags.add(btnHashTagRemove);

		HBPanel panelCharCount = new HBPanel("Character Count", true);
		panelCharCount.setBounds(1592, 584, 277, 128);
		contentPane.add(panelCharCount);
		panelCharCount.setLayout(null);

		HBLabel lblInAppendedHashTags = new HBLabel("In Appended Hash Tags");
		lblInAppendedHashTags.setBounds(10, 49, 191, 25);
		panelCharCount.add(lblInAppendedHashTags);
		lblInAppendedHashTags.setVerticalAlignment(SwingConstants.TOP);
		lblInAppendedHashTags.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInAppendedHashTags.setFontSize(18);
		HBLabel lblCharTotalTitle = new HBLabel("Total");
		lblCharTotalTitle.setBounds(28, 74, 173, 25);
		panelCharCount.add(lblCharTotalTitle);
		lblCharTotalTitle.setVerticalAlignment(SwingConstants.TOP);
		lblCharTotalTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCharTotalTitle.setFontSize(18);
		panelCharCount.add(lblCharTotal);
		panelCharCount.add(lblCharHashTags);
		panelCharCount.add(lblCharCaption);
		HBLabel lblInCaptionTitle = new HBLabel("In Caption");
		lblInCaptionTitle.setBounds(28, 24, 173, 25);
		panelCharCount.add(lblInCaptionTitle);
		lblInCaptionTitle.setVerticalAlignment(SwingConstants.TOP);
		lblInCaptionTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInCaptionTitle.setFontSize(18);
		panelCharCount.add(lblMaximumCharError);

		HBPanel panelHashTagCount = new HBPanel("Hash Tag Count", true);
		panelHashTagCount.setBounds(1592, 723, 277, 128);
		contentPane.add(panelHashTagCount);
		panelHashTagCount.setLayout(null);

		HBLabel lblHashTagCaptionTitle = new HBLabel("In Caption");
		lblHashTagCaptionTitle.setBounds(20, 21, 132, 25);
		panelHashTagCount.add(lblHashTagCaptionTitle);
		lblHashTagCaptionTitle.setFontSize(18);
		lblHashTagCaptionTitle.setVerticalAlignment(SwingConstants.TOP);
		lblHashTagCaptionTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		HBLabel lblAppendedTitle = new HBLabel("Appended");
		lblAppendedTitle.setBounds(20, 46, 132, 25);
		panelHashTagCount.add(lblAppendedTitle);
		lblAppendedTitle.setVerticalAlignment(SwingConstants.TOP);
		lblAppendedTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAppendedTitle.setFontSize(18);
		HBLabel lblHashTagTotalTitle = new HBLabel("Total");
		lblHashTagTotalTitle.setBounds(20, 71, 132, 25);
		panelHashTagCount.add(lblHashTagTotalTitle);
		lblHashTagTotalTitle.setVerticalAlignment(SwingConstants.TOP);
		lblHashTagTotalTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHashTagTotalTitle.setFontSize(18);
		panelHashTagCount.add(lblMaximumHashTagError);
		panelHashTagCount.add(lblHashTagTotal);
		panelHashTagCount.add(lblHashTagsAppended);
		panelHashTagCount.add(lblHashTagsInCaption);

		HBLabel lblCaption = new HBLabel(true, true, "Caption");
		lblCaption.setBounds(10, 135, 53, 51);
		contentPane.add(lblCaption);
		lblCaption.setVerticalAlignment(SwingConstants.TOP);
		lblCaption.setHorizontalAlignment(SwingConstants.RIGHT);

		JScrollPane scrollPaneCaption = new JScrollPane();
		scrollPaneCaption.setBounds(73, 135, 504, 716);
		contentPane.add(scrollPaneCaption);
		scrollPaneCaption.setViewportView(txtCaption);

		HBPanel panelFollowUp = new HBPanel("Hash Tags for Follow Up Comment", true);
		panelFollowUp.setBounds(1592, 305, 277, 268);
		contentPane.add(panelFollowUp);
		panelFollowUp.setLayout(null);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 25, 177, 232);
		panelFollowUp.add(scrollPane);
		// The secondary metadata index marks this table as the follow-up list for the hash tag
		// methods.
		tableHashTagsFollowUp = new HBTable(HBObjectString.getMetaData(user, this, HBObjectString.MDI_BASIC_SECONDARY, "Hash Tag"));
		scrollPane.setViewportView(tableHashTagsFollowUp);
		panelFollowUp.add(btnHashTagFollowUpAdd);
		panelFollowUp.add(btnHashTagFollowUpEdit);
		panelFollowUp.add(btnHashTagFollowUpRemove);

		HBButton btnSetImage = new HBButton("Set<br>Image");
		btnSetImage.setBounds(1376, 135, 206, 70);
		contentPane.add(btnSetImage);

		HBButton btnClearImage = new HBButton("Clear<br>Image");
		btnClearImage.setBounds(1376, 216, 206, 70);
		contentPane.add(btnClearImage);

		btnClearImage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				imageClear();
			}
		});

		btnSetImage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				imageSet();
			}
		});

		// Starts visible here, but applyImage runs during loadPost and hides the panel unless the
		// stored image passes.
		panelImageStats.setBounds(1376, 297, 206, 227);
		contentPane.add(panelImageStats);
		panelImageStats.setLayout(null);
		HBLabel lblWidthTitle = new HBLabel("Width");
		lblWidthTitle.setFontSize(18);
		lblWidthTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWidthTitle.setBounds(10, 24, 106, 25);
		panelImageStats.add(lblWidthTitle);
		HBLabel lblHeightTitle = new HBLabel("Height");
		lblHeightTitle.setFontSize(18);
		lblHeightTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHeightTitle.setBounds(10, 49, 106, 25);
		panelImageStats.add(lblHeightTitle);
		HBLabel lblAspectRatioTitle = new HBLabel("Aspect Ratio");
		lblAspectRatioTitle.setFontSize(18);
		lblAspectRatioTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAspectRatioTitle.setBounds(10, 76, 106, 25);
		panelImageStats.add(lblAspectRatioTitle);
		lblAspectRatio.setHorizontalAlignment(SwingConstants.LEFT);
		lblAspectRatio.setFontSize(18);
		lblAspectRatio.setBounds(128, 76, 68, 25);
		panelImageStats.add(lblAspectRatio);
		lblHeight.setHorizontalAlignment(SwingConstants.LEFT);
		lblHeight.setFontSize(18);
		lblHeight.setBounds(128, 49, 68, 25);
		panelImageStats.add(lblHeight);
		lblWidth.setHorizontalAlignment(SwingConstants.LEFT);
		lblWidth.setFontSize(18);
		lblWidth.setBounds(128, 24, 68, 25);
		panelImageStats.add(lblWidth);
		HBLabel lblIdealFormats = new HBLabel(true,
				"Ideal Formats:<br>4:5 or .8 -> 1080x1350<br>1:1 or 1.0 -> 1080x1080<br><br>Allowed but not Ideal:<br>16:9 or 1.78 -> 1080x608");
		lblIdealFormats.setVerticalAlignment(SwingConstants.TOP);
		lblIdealFormats.setHorizontalAlignment(SwingConstants.LEFT);
		lblIdealFormats.setFontSize(15);
		lblIdealFormats.setBounds(10, 105, 186, 119);
		lblIdealFormats.setFontColor(Constants.YELLOW);
		panelImageStats.add(lblIdealFormats);
	}

	/**
	 * A null path makes applyImage restore the logo and clear the post's media path.
	 */
	protected void imageClear()
	{
		applyImage(null);
	}

	/**
	 * Shows the size guidance, then opens a file chooser. Cancelling or choosing a file that does
	 * not exist changes nothing.
	 */
	protected void imageSet()
	{
		JOptionPane.showMessageDialog(this,
				"<html>Image should be 1080 pixels wide and 608-1350 tall.<br><br>Ideal is to have aspect ration of 4:5 (1080x1350) or 1:1 (1080x1080).");

		File f = new File("./data/images/instagramPosts");
		// Creates the start folder so the chooser can open there; if the folder already exists
		// this does nothing.
		f.mkdirs();
		// The filter limits the chooser to jpeg, jpg and png extensions.
		File file = Utils.fileChooseSelectFile(this, "Find Image...", f.getAbsolutePath(), Utils.buildFilter("Image Files", "jpeg", "jpg", "png"));
		if (file != null && file.exists())
		{
			applyImage(file.getPath());
		}
	}

	/**
	 * Shows the image at path and records the path on the post when the image passes every check.
	 * A null path clears back to the Instagram logo and off the post. The stats panel is hidden
	 * first and made visible again only for an image that passes every check.
	 */
	private void applyImage(String path)
	{
		// Because this runs first, a rejected image hides the stats, while the preview and the
		// post's path keep the previous accepted image.
		panelImageStats.setVisible(false);
		if (path != null)
		{
			ImageIcon picture = ShareDriveFactory.getImageIcon(path);

			if (picture != null)
			{
				int width = picture.getIconWidth();
				int height = picture.getIconHeight();
				// Width divided by height and then passed through Utils.round. For example
				// 1080x1350 is 0.8 and 1080x1080 is 1.0 before rounding, and a portrait image
				// gives a value below 1.
				double aspectRatio = Utils.round(Double.valueOf((double) width / (double) height));

				String imageStats = "<br><br>This image is " + width + "x" + height + " which has an aspect ratio of " + aspectRatio;

				// The accepted range is 0.8 to 1.78 inclusive. Shape is checked before width, so
				// an image that is both too narrow and the wrong shape reports only the shape
				// problem.
				if (aspectRatio < .8 || aspectRatio > 1.78)
				{
					JOptionPane.showMessageDialog(this,
							"<html>Images must be an aspect ratio of 4:5 up to 16:9.<br><br>Aspect ratios of 4:5 display best, but 1:1 are acceptable.<br><br>Aspect ratios of 16:9 are allowed, but don't display well on Instagram."
									+ imageStats
									+ "</html>");
				}
				else if (width < 1080)
				{
					JOptionPane.showMessageDialog(this, "<html>Images must be at least 1080 pixels wide." + imageStats + "</html>");
				}
				else
				{
					// Ratios above 1.0, up to 1.78, get a warning but are still accepted and
					// saved.
					if (aspectRatio > 1.0)
					{
						JOptionPane.showMessageDialog(this,
								"<html>Aspect Ratio is greater than a 1:1 and not recommended.<br><br>Ideal aspect ratio is 4:5 up to 1:1.<br><br>This image will work, but will display in landscape mode."
										+ imageStats
										+ "</html>");
					}

					lblWidth.setText(String.valueOf(width));
					lblHeight.setText(String.valueOf(height));
					lblAspectRatio.setText(String.valueOf(aspectRatio));
					panelImageStats.setVisible(true);
					// The preview is scaled to fit the 716 box, while the labels above show the
					// original pixel size.
					picture = Utils.scaleImage(picture, RESIZE_TO, RESIZE_TO, true);
					lblProfilePic.setIcon(picture);
					// The path is recorded only here, for an accepted image, or cleared on the
					// null branch below.
					scheduledPost.setPathToMedia(path);
				}
			}
			else
				lblProfilePic.setIcon(instagramLogo);
		}
		else
		{
			// Reached from imageClear and from loadPost when the post has no media path.
			lblProfilePic.setIcon(instagramLogo);
			scheduledPost.setPathToMedia(null);
		}
	}

	protected void saveISP()
	{
		// The checks run in order, and the first failure shows its message and keeps the dialog
		// open, with none of the text fields written to the post.
		try
		{
			// Relies on the last updateStats call; the label is not recomputed here.
			if (lblMaximumHashTagError.isVisible())
				throw new ExceptionSaveProblem("Too many hashtags in caption and in hashtag caption list.");

			if (lblMaximumCharError.isVisible())
				throw new ExceptionSaveProblem("Too many characters in the caption.");

			// The name is trimmed, so a name of only spaces is rejected; notes and caption are
			// saved exactly as typed.
			String name = txtName.getText().trim();
			if (name.length() == 0)
				throw new ExceptionSaveProblem("Must provide a name.");

			scheduledPost.setName(name);
			scheduledPost.setDescription(txtDesciption.getText());
			scheduledPost.setCaption(txtCaption.getText());
			scheduledPost.setDateTime(dateScheduled.getDateTime());

			// Only ExceptionSaveProblem is caught here, and the dialog is hidden only after
			// updateOrInsert returns normally.
			scheduledPost.updateOrInsert(SmokeUtils.getDB());
			setVisible(false);
		}
		catch (ExceptionSaveProblem e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	protected void hashTagRemove(HBTable table)
	{
		// The row index is read before removal so the selection can be placed back at the same
		// position afterwards.
		int row = table.getSelectedRow();
		LinkedList<HBObject> objects = table.getSelectedObjects();
		// A null list means nothing is selected, and then no dialog appears.
		if (objects != null)
		{
			final int confirmResult = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to remove " + objects.size() + " hashtags?", "Remove hash tags from list?",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (confirmResult == JOptionPane.YES_OPTION)
			{
				// Each selected tag is removed from the list matching this table, looked up by its
				// text.
				for (HBObject hbo : objects)
				{
					HBObjectString s = (HBObjectString) hbo;
					if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC)
						scheduledPost.removeHashTagAppend(s.toString());
					else if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC_SECONDARY)
						scheduledPost.removeHashTagFollowUp(s.toString());
				}
				// The rows are removed from the table whatever the post's remove calls did.
				table.removeSelectedRows();
				// Reselecting the old index moves the selection to the row that followed the
				// removed ones.
				Utils.selectRow(table, row);
				updateStats();
			}
		}
	}

	protected void hashTagEdit(HBTable table)
	{
		// Only the single selected object is edited, even when several rows are selected.
		HBObject hboHT = table.getSelectedObject();
		if (hboHT != null)
		{
			HBObjectString s = (HBObjectString) hboHT;

			// Every '#' is stripped to prefill the prompt, so "#a#b" shows as "ab".
			String defaultInput = s.toString().replaceAll("#", "");
			String hashtag = JOptionPane.showInputDialog("What is the new hash tag? Note: Do not add the '#' symbol", defaultInput);
			// A null result means the prompt was cancelled, and nothing changes.
			if (hashtag != null)
			{
				hashtag = hashtag.replaceAll("#", "");
				// Input that is empty once '#' is removed, such as "##", is ignored without a
				// message.
				if (hashtag.length() > 0)
				{
					boolean success = false;
					// The post looks up the old text and replaces it with the new tag with a
					// single '#' in front. A false result means no change, and the table is left
					// as it was.
					if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC)
						success = scheduledPost.updateHashTagAppend(s.toString(), "#" + hashtag);
					else if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC_SECONDARY)
						success = scheduledPost.updateHashTagFollowUp(s.toString(), "#" + hashtag);

					if (success)
					{
						table.updateSelectedRow(new HBObjectString("#" + hashtag));
						Utils.selectLastRow(table);
						updateStats();
					}
					else
					{
						JOptionPane.showMessageDialog(this,
								"<html>Hash Tag was not updated.<br><br>The changed would have caused it to be a duplicate on one of your lists.");
					}
				}
			}
		}
	}

	protected void hashTagAdd(HBTable table)
	{
		// This only warns; the add still goes ahead. It counts just this table's rows, not the
		// tags in the caption.
		if (table.getRowCount() >= 30)
		{
			JOptionPane.showMessageDialog(this,
					"<html>Just a reminder, only 30 hash tags allowed in the caption.<br><br>This includes this list and whatever is included in the caption.");
		}
		String[] buttons = new String[2];
		buttons[0] = "Add a Hash Tag List";
		buttons[1] = "Manually Add a Hash Tag";
		// The result is the chosen button's index, so only 0 picks a saved list. Any other result,
		// including closing the dialog, goes to manual entry.
		int rc = JOptionPane.showOptionDialog(this, "How would you like to add a Hash Tag?", "?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, buttons, buttons[1]);
		if (rc == 0)
		{
			addAHashTagList(table);
		}
		else
		{
			manuallyProvideHashTag(table);
		}
		// Recounts after either path, even when nothing was added.
		updateStats();
	}

	private void addAHashTagList(HBTable table)
	{
		// The chosen list is read with getHashTagList right after setVisible returns; a null
		// result means no list was chosen, and nothing happens.
		DialogInstagramHashTagLists d = new DialogInstagramHashTagLists(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HashTagList htl = d.getHashTagList();
		if (htl != null)
		{
			int added = 0;
			int notAdded = 0;
			boolean success;
			// Tags from a saved list are added exactly as stored, with no '#' handling, unlike
			// manual entry. Each one the post refuses is counted as not added.
			for (final String hashTag : htl.getHashTagList())
			{
				success = false;
				if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC)
					success = scheduledPost.addHashTagAppend(hashTag);
				else if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC_SECONDARY)
					success = scheduledPost.addHashTagFollowUp(hashTag);

				if (success)
				{
					added++;
					table.addRow(new HBObjectString(hashTag));
				}
				else
					notAdded++;
			}

			// The last row is selected only when at least one tag was added.
			if (added > 0)
				Utils.selectLastRow(table);

			// For example, a list of 5 tags with 2 already present gives "3 Hash Tags Added."
			// followed by "2 Hash Tags Not Added...". An empty list shows only the heading.
			String m = "";
			if (added > 0)
				m += added + " Hash Tags Added.<br>";
			if (notAdded > 0)
				m += notAdded + " Hash Tags Not Added. These were already on one of your lists.";

			JOptionPane.showMessageDialog(this, "<html>Hash Tag List Applied!<br><br>" + m);
		}
	}

	private void manuallyProvideHashTag(HBTable table)
	{
		// Every '#' is removed and exactly one is put back in front, so "##food" and "food" both
		// become "#food".
		String hashTag = JOptionPane.showInputDialog("What is the hash tag? Note: Do not add the '#' symbol");
		if (hashTag != null)
		{
			hashTag = hashTag.replaceAll("#", "");
			if (hashTag.length() > 0)
			{
				boolean success = false;

				if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC)
					success = scheduledPost.addHashTagAppend("#" + hashTag);
				else if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC_SECONDARY)
					success = scheduledPost.addHashTagFollowUp("#" + hashTag);

				// The row is added only when the post accepted the tag, which keeps the table and
				// the post's list the same.
				if (success)
				{
					table.addRow(new HBObjectString("#" + hashTag));
					Utils.selectLastRow(table);
				}
				else
					JOptionPane.showMessageDialog(this, "This hash tag is already on one of your lists.");
			}
		}
	}

	/**
	 * Add is always enabled; Edit and Remove need a selection in their own table. This runs once
	 * at startup and again on every selection change in either table.
	 */
	private void updateButtons()
	{
		boolean hashTagSelected = tableHashTags.getSelectedObject() != null;
		boolean hashTagSelectedFollowUpComment = tableHashTagsFollowUp.getSelectedObject() != null;

		btnHashTagAdd.setEnabled(true);
		btnHashTagEdit.setEnabled(hashTagSelected);
		btnHashTagRemove.setEnabled(hashTagSelected);

		btnHashTagFollowUpAdd.setEnabled(true);
		btnHashTagFollowUpEdit.setEnabled(hashTagSelectedFollowUpComment);
		btnHashTagFollowUpRemove.setEnabled(hashTagSelectedFollowUpComment);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	/**
	 * Fires for either table; updateButtons rechecks both, so it does not matter which table sent
	 * the event.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		updateButtons();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}

	/**
	 * Appends rows without clearing the tables first, so it assumes empty tables; it is called
	 * only from the constructor.
	 */
	private void loadPost()
	{
		txtName.setText(scheduledPost.getName());
		txtDesciption.setText(scheduledPost.getDescription());
		txtCaption.setText(scheduledPost.getCaption());
		dateScheduled.setDate(scheduledPost.getDateTime());

		for (final String ht : scheduledPost.getHashTagListAppend())
		{
			HBObjectString os = new HBObjectString(ht);
			tableHashTags.addRow(os);
		}

		for (final String ht : scheduledPost.getHashTagListFollowUp())
		{
			HBObjectString os = new HBObjectString(ht);
			tableHashTagsFollowUp.addRow(os);
		}

		// A stored image that now fails the checks shows its warning when the dialog opens, and
		// the post keeps its stored path, because the path is only set for accepted images or
		// null.
		applyImage(scheduledPost.getPathToMedia());
		// Runs after the caption and both tables are filled, because the counts read both.
		updateStats();
	}

	/**
	 * Recomputes both count panels. Only tableHashTags counts toward the limits; follow-up tags
	 * are not included. The caption count is the number of '#' characters, so "a #b #c" counts as
	 * 2 no matter how the tags are written. This runs on caption key release, from loadPost and after
	 * each hash tag add, edit or remove.
	 */
	private void updateStats()
	{
		// Hash Tags
		int hashTagAppended = tableHashTags.getRowCount();
		int hashTagCaption = Utils.countStringOccurencesInString("#", txtCaption.getText());
		int hashTagTotal = hashTagAppended + hashTagCaption;

		// The limit label turns on above 30, the most allowed. saveISP reads this label's visibility
		// as its validation state, so whether Save is blocked depends on the last time this ran.
		lblMaximumHashTagError.setVisible(hashTagTotal > 30);
		lblHashTagsInCaption.setText(String.valueOf(hashTagCaption));
		lblHashTagsAppended.setText(String.valueOf(hashTagAppended));
		lblHashTagTotal.setText(String.valueOf(hashTagTotal));

		// Count Characters
		int charsHashTags = 0;
		// Each appended tag counts its length plus one, so "#a" and "#bcd" add 3 + 5 = 8; with a
		// 100-character caption the total is 108.
		for (HBObject hbo : tableHashTags.getObjects())
			charsHashTags += hbo.toString().length() + 1;
		int charsCaption = txtCaption.getText().length();
		int charsTotal = charsHashTags + charsCaption;

		// This label turns on at 2200 or more, and saveISP refuses to save while it is visible.
		lblMaximumCharError.setVisible(charsTotal >= 2200);
		lblCharCaption.setText(String.valueOf(charsCaption));
		lblCharHashTags.setText(String.valueOf(charsHashTags));
		lblCharTotal.setText(String.valueOf(charsTotal));

	}

	/**
	 * Returns the object passed to the constructor, carrying every change that was applied to it.
	 */
	public InstagramScheduledPost getScheduledPost()
	{
		return scheduledPost;
	}
}
