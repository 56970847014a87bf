/*
 * Builds and publishes a versioned release. It runs a build batch file, copies the built jar to a
 * fixed path, runs Launch4j to wrap it as an exe, renames the exe and the jar with the version id,
 * and uploads both to the versions folder through S3BucketUploader. Each external command is
 * waited on before the next step. Paths are relative to the working directory or are fixed
 * absolute paths.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3ConnectionFactory;
import com.solvitor.smoke.pos.common.digitalOcean.upload.S3BucketUploader;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class TaskBuildSolvitorBAE extends TaskForProgressBar {

	private static final String BUILD_TASK = "Building SolvitorBAE v";
	
	/**
	 * Used only in the versioned jar and exe file names; buildVersionString appears only in the
	 * task title.
	 */
	private String versionId = "?";
	
	public TaskBuildSolvitorBAE(String versionId, String buildVersionString) {
		super(BUILD_TASK + buildVersionString);
		this.versionId = versionId;
	}
	
	@Override
	public Void doInBackground() {
		// Uncaught failures are printed, and setComplete still runs afterwards.
		try {
			buildAndUploadRelease();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.setComplete();
		return null;
	}

	private void buildAndUploadRelease(){
		LOGGER.info("STARTING -> " + super.getMajorTaskDescription());
		
		File currentDir = new File(".");
		LOGGER.info(currentDir.getAbsolutePath());
		
		File jarFile = new File("./build/libs/hellasbae.jar");

		File fVersioned = new File("./build/libs/hellasbae-" + versionId + ".jar");
		// Removes a leftover versioned jar so the later rename does not meet an existing file.
		fVersioned.delete();
		
		setMinorTaskDescription("Gradle Clean");

		String rootForBatches = "./buildBatchFiles/";
		File fRootForBatches = new File(rootForBatches);
		
		LOGGER.info("root for batches = " + fRootForBatches.getAbsolutePath());
		
		// build
		setMinorTaskDescription("Gradle Build");
		String buildBatchFile = rootForBatches + ".2_buildRelease.bat";
		LOGGER.info(new File(buildBatchFile).getAbsolutePath());
		// Blocks until the batch file exits; the copy below needs the jar it produces.
		Utils.executeCommandLineAndWait(buildBatchFile);

		// copy jar to toro directory
		CopyOption[] options = new CopyOption[]{
			       StandardCopyOption.REPLACE_EXISTING,
			       StandardCopyOption.COPY_ATTRIBUTES
			};
		
		try {
			 Path source = Paths.get(jarFile.getAbsolutePath());
		     Path target = Paths.get("c:/hellasbae/hellasbae.jar");
		     				
		     LOGGER.info("SOURCE LOCATION => " + source.toFile().getAbsolutePath());
		     LOGGER.info("SOURCE EXISTS => " + source.toFile().exists());
		     
		     // An IOException from this copy stops the task before the EXE step.
		     Files.copy(source, target, options);
		} catch (IOException e) {
			e.printStackTrace();
			setMinorTaskDescription("ERROR - Could not copy JAR - See Console");
			// Finishes the bar before the early return; doInBackground still calls setComplete.
			setProgressBarValue(100);
			return;
		}
		
		String buildEXE = "\"c:/Program Files (x86)/Launch4j/launch4j.exe\" c:/toro_exe/toro.xml";
		Utils.executeCommandLineAndWait(buildEXE);
		
		File fEXE = new File("c:/toro_exe/toro.exe"); 
		// The exe's existence is the only check that Launch4j succeeded. Without it, nothing is
		// renamed or uploaded.
		if (fEXE.exists()) {
			File fEXEVersioned = new File("c:/toro_exe/" + versionId + ".exe"); 
			fEXE.renameTo(fEXEVersioned);
			
			setMinorTaskDescription("Versioning JAR");
			
			jarFile.renameTo(fVersioned);
			LOGGER.info("File attempting to upload: " + fVersioned.getAbsolutePath());
							
			setMinorTaskDescription("Connecting to Wasabi East");
			
			try {
				S3BucketUploader dosuWasabiEast = new S3BucketUploader(S3ConnectionFactory.getServiceIdToUse());
				setMinorTaskDescription("Uploading JAR to Wasabi East");
				dosuWasabiEast.upload("versions", fVersioned.getAbsolutePath());
				
				setMinorTaskDescription("Uploading EXE to Wasabi East");
				dosuWasabiEast.upload("versions", fEXEVersioned.getAbsolutePath());
				
				setMinorTaskDescription("BUILT AND UPLOADED!");					
				// The final success text is shown only when both uploads completed.
				setMinorTaskDescription("FULLY BUILT AND UPLOADED TO WASABI EAST!");	
			} catch (ExceptionSmokeBasic e) {
				// Only ExceptionSmokeBasic is handled here; any other exception reaches
				// doInBackground.
				setMinorTaskDescription("ERROR - Could not find build - See Console");
			}
			
			// Pauses a second with the last status text shown before the bar is set to 100.
			try { Thread.sleep(1000); } 
	    	catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
		} else {
			setMinorTaskDescription("COULD NOT FIND EXE! NOT UPLOADED.");	
			try { Thread.sleep(1000); } 
	    	catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
		}
		
		LOGGER.info("COMPLETE -> " + super.getMajorTaskDescription());
		
		setProgressBarValue(100);
	}
	
	/**
	 * No percentage is shown, since progress only ever jumps to 100.
	 */
	@Override
	public boolean getShowPercentage() {
		return false;
	}
}
