/*
 * Lets a user view and change the updater settings: the download site, whether the system or the
 * user downloads updates, whether a download comes whole or in increments, and the packet size.
 * The constructor builds the controls, fills the site list, copies the stored properties into the
 * controls through load, then sets which controls are visible. save writes the four values back
 * through SMoKEProperties and hides the dialog only when every step succeeded. Both yes/no combo
 * boxes go through getBooleanResult, so their second entry means true, and their action listeners
 * show or hide the speed controls as the selections change.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;

public class DialogSetupUpdater extends SMoKEDialogWithEscape
{

	private static final long	serialVersionUID	= -2621213883295270226L;

	/**
	 * Packet size entry; load fills it from download_packet_size, and save reads it as an integer
	 * only when incremental download is chosen.
	 */
	private HBTextField	txtDownloadSpeed	= new HBTextField("Download Speed", (Integer) 1024, Integer.valueOf(237537695), true,false,true);
	/**
	 * Index 0 means the system downloads the update and index 1 means manual; the index is stored
	 * as the boolean update_manually.
	 */
	private JComboBox<String>	cboManually			= new JComboBox<String>();
	/**
	 * Index 0 means one whole download and index 1 means increments; stored as
	 * download_increments.
	 */
	private JComboBox<String>	cboIncrements		= new JComboBox<String>();
	private HBLabel						lblDownloadType		= new HBLabel("Download Type");
	private HBLabel						lblMbpacketRecommend	= new HBLabel("mb/packet. Recommend < 100000");

	private HBLabel			lblUpdateType		= new HBLabel("Update Type");
	private JComboBox<String>	cboDownloadSite		= new JComboBox<String>();
	private HBLabel			lblDownloadSpeed	= new HBLabel("Download Speed");

	/**
	 * The order matters: the site names must be in cboDownloadSite before load selects an index in
	 * it. manualAdjusted runs last because load's selections can fire incrementsAdjusted, which
	 * would otherwise leave the speed controls following the increments choice instead of the
	 * manual choice.
	 */
	public DialogSetupUpdater(HBUser user)
	{
		super(user);
		buildGUI();
		setupGUI();
		this.load();
		this.manualAdjusted();
	}

	private void setupGUI()
	{
		for(String s : S3ConnectionFactory.S3_SERVICE_NAMES)
			cboDownloadSite.addItem(s);
		
		// Only developer users can switch the download site; other users see the stored site but
		// cannot change it.
		cboDownloadSite.setEnabled(user.isDev());
		
	}

	private void buildGUI()
	{
		setTitle("" + SMoKEMetaData.getSystemName() + " Updater Settings");
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		setBounds(100, 100, 646, 330);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setBounds(135, 192, 249, 60);
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		contentPanel.add(btnClose);

		HBButton btnSave = new HBButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(394, 192, 221, 60);
		contentPanel.add(btnSave);

		lblDownloadSpeed.setBounds(15, 149, 110, 32);
		contentPanel.add(lblDownloadSpeed);
		lblDownloadSpeed.setHorizontalAlignment(SwingConstants.RIGHT);

		txtDownloadSpeed.setBounds(135, 149, 249, 32);
		contentPanel.add(txtDownloadSpeed);
		txtDownloadSpeed.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtDownloadSpeed.setColumns(10);

		lblUpdateType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUpdateType.setBounds(15, 63, 110, 32);
		contentPanel.add(lblUpdateType);

		cboManually.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				manualAdjusted();
			}
		});
		cboManually.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboManually.setModel(new DefaultComboBoxModel<String>(new String[] { "" + SMoKEMetaData.getSystemName() + " will download", "Manually download the update" }));
		cboManually.setBounds(135, 63, 480, 32);
		contentPanel.add(cboManually);

		cboIncrements.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				incrementsAdjusted();
			}
		});
		cboIncrements.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboIncrements.setModel(new DefaultComboBoxModel<String>(new String[] { "Download the entire file at once", "Download in increments" }));
		cboIncrements.setBounds(135, 106, 480, 32);
		contentPanel.add(cboIncrements);

		lblDownloadType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDownloadType.setBounds(15, 106, 110, 32);
		contentPanel.add(lblDownloadType);

		lblMbpacketRecommend.setHorizontalAlignment(SwingConstants.LEFT);
		lblMbpacketRecommend.setBounds(394, 149, 236, 32);
		contentPanel.add(lblMbpacketRecommend);

		cboDownloadSite.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboDownloadSite.setBounds(134, 20, 480, 32);
		contentPanel.add(cboDownloadSite);

		HBLabel lblDownloadSite = new HBLabel("Download Site");
		lblDownloadSite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDownloadSite.setBounds(14, 20, 110, 32);
		contentPanel.add(lblDownloadSite);

		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
	}

	/**
	 * Maps a two-entry combo to a boolean: index 1 gives true, and index 0 or no selection (-1)
	 * gives false. load uses the reverse mapping, where BooleanUtils.toInteger turns true into 1
	 * and false into 0.
	 */
	private boolean getBooleanResult(JComboBox<String> cbo)
	{
		return cbo.getSelectedIndex() == 1;
	}

	/**
	 * Shows all five type and speed controls when manual is chosen and hides them otherwise; it
	 * does not look at the increments choice.
	 */
	protected void manualAdjusted()
	{
		boolean manuallyAdjusted = getBooleanResult(this.cboManually);

		lblDownloadType.setVisible(manuallyAdjusted);
		cboIncrements.setVisible(manuallyAdjusted);
		lblDownloadSpeed.setVisible(manuallyAdjusted);
		txtDownloadSpeed.setVisible(manuallyAdjusted);
		lblMbpacketRecommend.setVisible(manuallyAdjusted);
	}

	private void incrementsAdjusted()
	{
		LOGGER.info("lblMbpacketRecommend.isVisible() = " + lblMbpacketRecommend.isVisible());
		/**
		 * 
		 * if the updater is updating manually, then we have to update
		 * 
		 * @link lblDownloadSpeed and @link txtDownloadSpeed
		 * 
		 * to be visible if incrementsAdjusted == true (aka user wants
		 * 
		 *       download update in increments)
		 * 
		 */

		boolean incrementsAdjusted = getBooleanResult(this.cboIncrements);
		// These three follow the increments choice without checking manual mode, so whichever
		// handler ran last decides their visibility.
		lblDownloadSpeed.setVisible(incrementsAdjusted);
		txtDownloadSpeed.setVisible(incrementsAdjusted);
		lblMbpacketRecommend.setVisible(incrementsAdjusted);

		LOGGER.info("incrementsAdjusted = " + incrementsAdjusted);
		LOGGER.info("lblMbpacketRecommend.isVisible() = " + lblMbpacketRecommend.isVisible());
		LOGGER.info("");
	}

	/**
	 * Each property is read in its own try block, so a missing one is printed and leaves its
	 * control unchanged while the rest still load.
	 */
	private void load()
	{
		try
		{
			SMoKEProperty spUpdateManually = SMoKEProperties.getProperty("update_manually");
			cboManually.setSelectedIndex(BooleanUtils.toInteger(spUpdateManually.getBooleanValue()));
		}
		catch(ExceptionPropertyMissing e)
		{
			e.printStackTrace();
		}

		try
		{
			SMoKEProperty spDownloadPacketSize = SMoKEProperties.getProperty("download_packet_size");
			txtDownloadSpeed.setText(spDownloadPacketSize.getValue());
		}
		catch(ExceptionPropertyMissing e)
		{
			e.printStackTrace();
		}

		try
		{
			SMoKEProperty spDownloadIncrements = SMoKEProperties.getProperty("download_increments");
			cboIncrements.setSelectedIndex(BooleanUtils.toInteger(spDownloadIncrements.getBooleanValue()));
		}
		catch(ExceptionPropertyMissing e)
		{
			e.printStackTrace();
		}

		// The service id is used directly as an index into the site list, so it has to lie between
		// 0 and the number of S3_SERVICE_NAMES minus one; setSelectedIndex rejects other values
		// with IllegalArgumentException.
		Integer downloadSite = S3ConnectionFactory.getServiceIdToUse();
		cboDownloadSite.setSelectedIndex(downloadSite);
	}

	/**
	 * validateInteger runs before the first setValue, so an invalid speed writes nothing. Any
	 * ExceptionSaveProblem is shown in a message box, and the dialog stays open.
	 */
	protected void save()
	{
		try
		{
			boolean manuallyDownload = getBooleanResult(this.cboManually);
			boolean incrementalDownload = getBooleanResult(this.cboIncrements);
			// Without incremental download the stored packet size is 0, whatever the field holds.
			// For example, choosing automatic and whole file saves update_manually=false,
			// download_packet_size=0 and download_increments=false.
			Integer downloadSpeed = 0;
			if(incrementalDownload)
				downloadSpeed = txtDownloadSpeed.validateInteger();

			SMoKEProperties.setValue("update_manually", String.valueOf(manuallyDownload));

			SMoKEProperties.setValue("download_packet_size", String.valueOf(downloadSpeed));

			SMoKEProperties.setValue("download_increments", String.valueOf(incrementalDownload));
			
			// The site is stored as its index in the combo, the same form load uses when it
			// selects the site.
			SMoKEProperties.setValue("updater_download_site", Integer.valueOf(cboDownloadSite.getSelectedIndex()));
			
			setVisible(false);
		}
		catch(ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

}
