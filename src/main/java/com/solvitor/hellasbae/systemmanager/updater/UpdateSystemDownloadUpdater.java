package com.solvitor.hellasbae.systemmanager.updater;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Downloads a new solvitor bae updater and starts the batch file that installs it.
 */
public class UpdateSystemDownloadUpdater
{
    private static final Logger LOGGER = LogManager.getLogger();

    private StationUpdateSchedule updateSchedule = null;

    public UpdateSystemDownloadUpdater(HBUser user)
    {
        LOGGER.trace("Download the new JARs.");

        //placeholder update schedule used only for the download
        updateSchedule = new StationUpdateSchedule(null, -1, null, new DateTime(), null, null);
        boolean success = UpdateSystemDO.downloadJar(user, updateSchedule);

        LOGGER.trace("JAR Download Success d= "+ success);

        // On failure the constructor returns without exiting.
        if (success)
        {
            complete();
        }
        else
        {
            LOGGER.error("Updater download failed, update not started.");
        }
    }

    /**
     * Updater was downloaded, starting batch file to rename it
     */
    private void complete()
    {
        // new File(".") is absolute here, so for a folder like C:\app the result is
        // C:\app\./UPDATE_SOLVITOR_BAE.bat.
        String file = (new File(".").getAbsolutePath()+"/UPDATE_SOLVITOR_BAE.bat");
        LOGGER.info("Starting update at "+ file);
        Utils.executeCommandLine(file, false);
        System.exit(0);
    }
}
