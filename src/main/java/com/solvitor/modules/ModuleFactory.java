/*
 * Keeps the store's module catalogue and the store's module registrations in static caches,
 * decides whether each module may be used, and gates startup on a station license check. load()
 * builds the catalogue, then the store's registrations (checking each one as it goes), then runs
 * the license and billing-invoice checks while validUntil is null. Usage queries first consult the
 * disabled map and the cleared set, then check registration, expiry, the active flag and license
 * agreement acknowledgements, and remember cleared ids for the session. Code that changes a
 * registration refreshes state by nulling a cache field and calling load() again, which resets the
 * disabled and cleared state.
 */
package com.solvitor.modules;

import com.solvitor.hellasbae.systemmanager.data.invoice.StoreSupportPlan;
import com.solvitor.modules.backupModule.BackupModuleBilling;
import com.solvitor.modules.moduleGrammarSpellCheck.GrammarSpellCheckModuleBilling;
import com.solvitor.modules.moduleSolvitorBAE.SolvitorBAEModuleBilling;
import com.solvitor.modules.onlineStoreForceStoreSelectionModule.OnlineStoreForceStoreSelectionModuleBilling;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.OnlineStoreOrderIntegrationModuleBilling;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundModuleBilling;
import com.solvitor.modules.smsModule.billing.SMSModuleBilling;
import com.solvitor.modules.voiceModule.tools.VoiceModuleBilling;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleUnavailable;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.licensing.Ligero;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogLicenseAgreementConsent;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAbout;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class ModuleFactory
	{
		private static final Logger LOGGER = LogManager.getLogger();

		// CLEAR THIS CACHE AFTER UPDATING THE GLOBAL
		private static HashMap<Integer , ModuleForStore> modulesForStore = null;

		// only check this once per session
		private static HashSet<Integer> modulesCleared = new HashSet<>();
		// specific modules that are disabled
		private static HashMap<Integer , String> modulesDisabled = new HashMap<>();

		// CACHE
		private static HashMap<Integer , Module> allModules = null;

		/**
		 * Runs the full load with splash progress text; if no license expiry was set by the end,
		 * the process is ended.
		 */
		public static void start(SplashScreen splash)
			{
				load(splash , null);

				// loaded and it didn't work
				if (validUntil == null)
					{
						JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow() , "Invalid License.");
						splash.setTask("Invalid License...");

						try
							{
								// The pause keeps the splash text on screen before exit; an
								// interrupt only prints the trace and the exit still happens.
								Thread.sleep(4000);
							}
						catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						System.exit(-1);
					}
			}

		/**
		 * With the caches already filled, this mostly reaches the license step, which runs only
		 * while validUntil is null.
		 */
		private static void load()
			{
				load(null , null);
			}

		/**
		 * When true, both usage checks return true without looking at registrations; it is
		 * separate from isSystemManager, which only stops load() from clearing validUntil.
		 */
		private static boolean sysManager = false;

		public static void setAsSystemManager()
			{
				sysManager = true;
			}

		/**
		 * Drops every cache and both session sets, then loads with module checks bypassed; a null
		 * store id is resolved inside load() through getStoreId(true).
		 */
		public static void reloadForSystemManagerONLY_NEVER_CALL_BUT_ONE_PLACE(Integer storeId)
			{
				setAsSystemManager();
				modulesForStore = null;
				allModules = null;

				modulesCleared = new HashSet<>();
				modulesDisabled = new HashMap<>();

				load(null , storeId);
			}

		/**
		 * Same reset as the system manager variant but keeps normal checks and fills in the
		 * current store id when none is given.
		 */
		public static void reload(Integer storeId)
			{
				modulesForStore = null;
				allModules = null;

				modulesCleared = new HashSet<>();
				modulesDisabled = new HashMap<>();

				if (storeId == null)
					{
						storeId = SmokeUtils.getStoreId();
					}

				load(null , storeId);
			}

		/**
		 * Each of the three stages runs only when needed: the catalogue when allModules is null,
		 * the registrations when modulesForStore is null, the license check when validUntil is
		 * null.
		 */
		private static void load(SplashScreen splash , Integer storeId)
			{
				if (splash != null)
					{
						splash.setTask("Loading Modules For Store...");
					}

				// ALL AVAILABLE MODULES

				if (allModules == null)
					{
						if (splash != null)
							{
								splash.setTask("Loading all System Modules...");
							}

						// Clearing the expiry makes the license step at the end of this method run
						// again whenever the catalogue is rebuilt, unless doNotCheckLicenses set
						// isSystemManager.
						if (!isSystemManager)
							{
								validUntil = null;
							}

						if (splash != null)
							{
								splash.setTask("Loading All Available Modules For Store...");
							}

						allModules = new HashMap<>();

						// The four built-in entries use negative ids and exist even offline;
						// database entries are added afterwards with putAll, so an entry with the
						// same id would replace one of them.
						allModules.put(-4 , new Module(-4 , "LICENSE" , "License" , "LIC" , "License" , true ,
								new HashMap<Integer , Module>()));
						allModules.put(-1 , new Module(-1 , "MISCELLANEOUS" , "Miscellaneous" , "MISC" , "Miscellanous" , true ,
								new HashMap<Integer , Module>()));
						allModules.put(-2 , new Module(-2 , "SMS-CURRENT-USAGE" , "SMS Module - Current Usage" , "SMS-CURRENT" ,
								"SMS Module - Current Usage Invoice Preview" , true , new HashMap<Integer , Module>()));
						allModules.put(-3 , new Module(-3 , "SUPPLIES" , "Supplies" , "SUP" , "Supplies Invoice" , true ,
								new HashMap<Integer , Module>()));

						// Offline or without a global database the catalogue holds only the four
						// built-in entries.
						if (SmokeUtils.isConnectedToInternet())
							{
								DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();

								if (db != null)
									{
										allModules.putAll(db.getModules(null , null));
									}
							}

						LOGGER.info("ALL MODULES LOADED [" + allModules.size() + "]");

						for (Module m : allModules.values())
							{
								LOGGER.info("MODULE -> " + m.getId() + " -> " + m.getModuleName() + " | " + m.getModuleDisplayName());
							}

						if (splash != null)
							{
								splash.setTask("All System Modules Loaded...");
							}
					}

				// MODULES FOR THIS STORE

				if (modulesForStore == null)
					{
						if (splash != null)
							{
								splash.setTask("Loading all Store Modules...");
							}

						if (!isSystemManager)
							{
								validUntil = null;
							}
						// Resetting both session sets here means a registration change forces
						// every module through the full check again.
						modulesDisabled = new HashMap<>();
						modulesCleared = new HashSet<>();
						// This empty map stays in place when offline or when the database is null,
						// so every module then counts as unregistered.
						modulesForStore = new HashMap<>();

						if (SmokeUtils.isConnectedToInternet())
							{
								DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();

								if (storeId == null)
									{
										storeId = SmokeUtils.getStoreId(true);
									}

								if (db != null)
									{
										// The store id is only resolved on the online path, since
										// only the database query needs it.
										modulesForStore = db.getModulesForStore(storeId);
									}
							}
						else
							{
								LOGGER.error("NO INTERNET CONNECTION - NO ACCESS TO PAID MODULES");

								JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow() ,
										"<html>No internet connection! <br><br>No access to paid modules.");
							}

						// are the module licenses signed?
						LOGGER.info("MODULES FOR STORE");

						// Each registration is checked right away, which can show license
						// agreement dialogs, mark the module cleared, disable it, or end the
						// process.
						for (ModuleForStore mfs : modulesForStore.values())
							{
								Module m = allModules.get(mfs.getModuleId());

								if (m != null)
									{
										LOGGER.info(m.getId() + " -> " + m.getModuleName() + " | " + m.getModuleDisplayName());

										LOGGER.info("Checking License Agreements -> [" + m.getId() + "] " + m.getModuleName() + " | "
												+ m.getModuleDisplayName());
										// Both caches are already set here, so the nested load()
										// inside this call skips to the license step; while
										// validUntil is null the license and invoice checks can
										// therefore run from this loop before the outer call
										// reaches them.
										boolean success = allowModuleToBeUsed(m.getId());
										LOGGER.info("Checking License Agreements -> [" + m.getId() + "] " + m.getModuleName() + " | "
												+ m.getModuleDisplayName() + " -> " + success);

										if (!success)
											{
												SmokeUtils.sendTextMessageToSupport("MODULE NOT SUCCESSFULLY LOADED",
														"Store: " + SmokeUtils.getStore().getName() + " [" + SmokeUtils.getStoreId()
																+ "]\r\nModule:" + m.getModuleDisplayName() + " [" + m.getId()
																+ "] Fix immediately! License Agreements?");
											}
									}
								else
									{
										Module m2 = allModules.get(mfs.getModuleId());
										// The registration points at an id missing from the
										// catalogue, so support gets both the module id and the
										// registration id.
										SmokeUtils.sendTextMessageToSupport("MODULE ID NOT VALID",
												"Store: " + SmokeUtils.getStore().getName() + " [" + SmokeUtils.getStoreId()
														+ "]\r\nModule Id " + mfs.getModuleId() + "\r\nModule For Store Id:\r\n"
														+ mfs.getId().intValue() + "\r\nModule not found! Fix!");
									}
							}

						if (splash != null)
							{
								splash.setTask("All Store Modules Loaded...");
							}
					}

				// checkLic sets validUntil; a suspended or missing station throws, the message is
				// shown and validUntil stays null.
				if (validUntil == null)
					{
						try
							{
								if (splash != null)
									{
										splash.setTask("Checking License Agreements...");
									}
								checkLic();

								if (splash != null)
									{
										splash.setTask("Checking Billing Invoices...");
									}
								// Invoices are only built once the license check has returned
								// without throwing.
								StoreSupportPlan.buildNeededInvoices();

								if (splash != null)
									{
										splash.setTask("Billing Invoices Validated!");
									}
							}
						catch (ExceptionSmokeBasic ex)
							{
								JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow() , ex.getMessage());
								LOGGER.error(ex.getMessage());
							}
					}

				// Checked again after the license step so any remaining failure is reported;
				// start() then ends the process.
				if (validUntil == null)
					{
						JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow() ,
								"Invalid " + SMoKEMetaData.getSystemName() + " License");
					}
			}

		/**
		 * Same check without logging the reason a module is unavailable.
		 */
		public static boolean allowModuleToBeUsed(Integer moduleId)
			{
				return allowModuleToBeUsed(moduleId , false);
			}

		/**
		 * The lookup gives three states: null (disabled) ends as false, true (cleared) is returned
		 * as is, and false runs the full check. If that check throws, available keeps its earlier
		 * false, so an unregistered, expired or inactive module also ends as false; with log set
		 * the reason is written to the log.
		 */
		public static boolean allowModuleToBeUsed(Integer moduleId , boolean log)
			{
				Boolean available = null;

				if (sysManager)
					{
						available = true;
					}
				else
					{
						if (moduleId != 5)
							{
								LOGGER.trace("-- Checking Module Compliance -> [" + moduleId + "]");
							}

						available = isModuleClearedOrDisabled_NULL_IF_DISABLED(moduleId);

						if (available != null)
							{
								if (!available)
									{
										try
											{
												// Passing true makes each failure arrive as an
												// exception whose message can be logged here.
												available = allowModuleToBeUsedThrowException(moduleId , true);
											}
										catch (ExceptionSolvitorBAEModuleUnavailable e)
											{
												if (log)
													{
														LOGGER.info(e.getMessage());
														LOGGER.info("Contact " + SMoKEMetaData.getSystemName()
																+ " Support if you want this module.");
													}
											}
									}
							}
					}

				// NULL means complete failure
				if (available == null)
					{
						available = false;
					}

				return available;
			}

		/**
		 * The message stays in effect until a reload or a registration reload replaces the map;
		 * the whole disabled list is logged on each call.
		 */
		public static void disableModule(int moduleId , String messageToUser)
			{
				modulesDisabled.put(moduleId , messageToUser);

				LOGGER.info("MODULE DISABLED -> " + getModuleName(moduleId));

				LOGGER.info("ALL MODULES DISABLED");

				for (Map.Entry<Integer , String> e : modulesDisabled.entrySet())
					{
						LOGGER.info("MODULE DISABLED -> " + ModuleFactory.getModuleName(e.getKey()));
						LOGGER.info("  REASON: " + e.getValue());
					}
			}

		/**
		 * Calls load() first so both caches exist. Order of checks: disabled gives false with no
		 * exception, cleared gives true, then a missing registration, an expiration date in the
		 * past and an inactive flag each throw when throwException is true or leave false
		 * otherwise; only a registration passing all three reaches the agreement check.
		 */
		public static boolean allowModuleToBeUsedThrowException(Integer moduleId , boolean throwException)
				throws ExceptionSolvitorBAEModuleUnavailable
			{
				load();

				Boolean available = null;

				if (sysManager)
					{
						available = true;
					}
				else
					{
						available = isModuleClearedOrDisabled_NULL_IF_DISABLED(moduleId);

						if (available != null)
							{
								// not cleared yet, check the registration
								if (!available)
									{
										ModuleForStore mfs = modulesForStore.get(moduleId);
										Module module = allModules.get(moduleId);

										String moduleName = "MODULE [" + moduleId + "] ";
										if (module != null)
											{
												moduleName += module.getModuleDisplayName();
											}

										if (mfs == null)
											{
												// EXCEPTION
												if (throwException)
													{
														throw new ExceptionSolvitorBAEModuleUnavailable(
																moduleName + " - Module is not registered to store. Contact Support! ERR-MOD-124");
													}
											}
										else
											{
												DateTime now = new DateTime();

												// A null expiration date never expires.
												if (mfs.getExpirationDate() != null && now.isAfter(mfs.getExpirationDate()))
													{
														if (throwException)
															{
																// EXCEPTION
																throw new ExceptionSolvitorBAEModuleUnavailable(moduleName
																		+ " - Module has expired. Contact Support! ERR-MOD-125");
															}
													}
												else if (!mfs.isActive())
													{
														// EXCEPTION
														if (throwException)
															{
																throw new ExceptionSolvitorBAEModuleUnavailable(moduleName
																		+ " - Module is registered but not active. Contact Support! ERR-MOD-126");
															}
													}
												else
													{
														// everything is good so far
														available = allAgreementsAcknowledgedForModule(moduleId);
													}
											}

										// everything is cleared
										if (available)
											{
												modulesCleared.add(moduleId);
												if (module != null)
													{
														for (Module subModule : module.getSubModules().values())
															{
																modulesCleared.add(subModule.getId());
															}
													}
											}
									}
							}

						// NULL means complete failure
						if (available == null)
							{
								available = false;
							}
					}

				return available;
			}

		/**
		 * A disabled id wins over a cleared one: disabled gives null, cleared gives true, anything
		 * else false.
		 */
		private static Boolean isModuleClearedOrDisabled_NULL_IF_DISABLED(Integer moduleId)
			{
				Boolean available = !modulesDisabled.containsKey(moduleId);

				if (!available)
					{
						// disabled > return NULL
						available = null;
					}
				else
					{
						if (available)
							{
								available = modulesCleared.contains(moduleId);
							}
					}

				return available;
			}

		/**
		 * Marks the module's registration as failed with status 4 and inactive, or creates a
		 * failed inactive registration when none exists, appending which agreement was refused.
		 */
		private static void moduleLicensesNotAccepted(LicenseAgreement licenseAgreement , String notes)
			{
				ModuleForStore mfs = modulesForStore.get(licenseAgreement.getModuleId());

				notes += " - " + licenseAgreement.getName() + " [" + licenseAgreement.getId() + "] Not Accepted";

				if (mfs != null)
					{
						// FAILED
						mfs.setActive(false);
						mfs.setStatus(4);
						mfs.appendNotes(notes);
					}
				else
					{
						DateTime now = new DateTime();

						// FAILED
						mfs = new ModuleForStore(null , 4 // status failed
								, SmokeUtils.getStoreId() , licenseAgreement.getModuleId() , now , now ,
								now + " - Module Linked To Store<br>" + notes , false);
					}

				// The registration is written to the global database before the cache is dropped
				// so the reload reads the new state.
				mfs.updateOrInsert(SmokeUtils.getDatabaseGlobal());

				// refresh
				modulesForStore = null;
				load();
			}

		/**
		 * Loads first so the current registration can be found and updated in place; otherwise a
		 * new one is created with the given values, saved, and the registrations reloaded as in
		 * moduleLicensesNotAccepted.
		 */
		public static void changeModule(int moduleId , DateTime expirationDate , Integer status , boolean active ,
				String notes)
			{
				load();

				ModuleForStore mfs = modulesForStore.get(moduleId);

				if (mfs != null)
					{
						mfs.setActive(active);
						mfs.setExpirationDate(expirationDate);
						mfs.setStatus(status);
						mfs.appendNotes(notes);
					}
				else
					{
						DateTime now = new DateTime();

						// The new registration starts now and its notes begin with the current
						// time.
						mfs = new ModuleForStore(null , status , SmokeUtils.getStoreId() , moduleId , now , expirationDate ,
								now + " - Module Linked To Store<br>" + notes , active);
					}

				mfs.updateOrInsert(SmokeUtils.getDatabaseGlobal());

				// refresh
				modulesForStore = null;
				load();
			}

		// *************************************
		// ********** LICENSE AGREEMENTS *******
		// *************************************
		private static LinkedHashMap<Integer , LicenseAgreement> getLicenseAgreements(Integer moduleId)
			{
				LinkedHashMap<Integer , LicenseAgreement> licenseAgreements = SmokeUtils.getDatabaseGlobal()
						.getLicenseAgreements(moduleId);
				return licenseAgreements;
			}

		/**
		 * A missing acknowledgement is created as an initial notification, so the first query for
		 * a store records when it was notified; that time starts the seven-day grace period
		 * checked in allAgreementsAcknowledgedForModule.
		 */
		private static LinkedList<LicenseAgreementAcknowledgement> getLicenseAgreementAcknoledgementsForModule(
				Integer moduleId , boolean onlyThoseNotAcknowledged)
			{
				LinkedList<LicenseAgreementAcknowledgement> laas = new LinkedList<>();

				LinkedHashMap<Integer , LicenseAgreement> licenseAgreements = getLicenseAgreements(moduleId);

				for (LicenseAgreement la : licenseAgreements.values())
					{
						LicenseAgreementAcknowledgement laa = SmokeUtils.getDatabaseGlobal()
								.licenseAgreementAcknowledgementsGetForStore(la , SmokeUtils.getStoreId());

						if (laa == null)
							{
								// INITIAL NOTIFICATION, RECORD THAT IT WAS SENT

								laa = LicenseAgreement.setInitialNotificationForStore(la , SmokeUtils.getStoreId());
							}

						if (onlyThoseNotAcknowledged)
							{
								if (!laa.isComplete())
									{
										laas.add(laa);
									}
							}
						else
							{
								laas.add(laa);
							}
					}

				return laas;
			}

		// cached result of the owner check, cleared by checkForOwnerAgain()
		private static Boolean ownerIsAround = null;

		private static boolean showErrorMessagesOnOwner = false;

		public static void setShowErrorMessagesOnOwner(boolean showErrorMessagesOnOwner)
			{
				ModuleFactory.showErrorMessagesOnOwner = showErrorMessagesOnOwner;
			}

		private static boolean allAgreementsAcknowledgedForModule(Integer moduleId)
			{
				return allAgreementsAcknowledgedForModule(moduleId , false);
			}

		/**
		 * With no owner on record only a message is shown. Otherwise outstanding agreements go to
		 * the owner as consent dialogs if the owner is present and logs in, or are checked against
		 * the grace period if not. A refused or lapsed system agreement ends the process after the
		 * loop; any other disables the module. The result comes from rereading what is still
		 * outstanding.
		 */
		public static boolean allAgreementsAcknowledgedForModule(Integer moduleId , boolean preventExit)
			{
				boolean exitWhenDone = false;

				HBUser owner = SystemAccess.getOwner();

				if (owner == null)
					{
						JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow() ,
								"Contact Support to identify the Owner of this store. ERR: OWNER-209");
					}
				else
					{
						DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();

						LinkedHashMap<Integer , LicenseAgreement> licenseAgreements = getLicenseAgreements(moduleId);
						LinkedList<LicenseAgreementAcknowledgement> laas = getLicenseAgreementAcknoledgementsForModule(moduleId ,
								true);

						if (laas.size() > 0)
							{
								// -------------------------------------------------------------------------------
								// does the owner need to accept the license
								// -------------------------------------------------------------------------------

								HBUser u = null;

								// The presence check is cached, so the owner is asked at most once
								// until checkForOwnerAgain clears it.
								if (ModuleFactory.isOwnerIsAround())
									{
										try
											{
												// A wrong password shows an error and leaves u null,
												// which sends the flow to the grace-period branch.
												u = SystemAccess.haveOwnerLogin();
											}
										catch (ExceptionSmokeBasic e)
											{
												// not the owner's password

												Utils.showMessageError("This is not the password for the owner.");
											}
									}

								if (u != null)
									{
										// run all popups
										for (LicenseAgreementAcknowledgement laa : laas)
											{
												LicenseAgreement licenseAgreement = licenseAgreements.get(laa.getLicenseAgreementId());
												DialogLicenseAgreementConsent d = new DialogLicenseAgreementConsent(u ,
														licenseAgreement , laa);
												d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
												d.setVisible(true);

												// Reread from the database because the dialog
												// records consent there, not in the local
												// acknowledgement object.
												laa = dbSupport.licenseAgreementAcknowledgementsGetForStore(licenseAgreement ,
														SmokeUtils.getStoreId());

												if (!laa.isComplete())
													{
														// MODULE IS FAILED TO GET ACCEPTED
														if (licenseAgreement.isSystem())
															{
																JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow() ,
																		"<html>License Agreement not accepted therefore "
																				+ SMoKEMetaData.getSystemName()
																				+ " is not accessible.</html>");
																exitWhenDone = true;
															}
														else
															{
																moduleLicensesNotAccepted(licenseAgreement , "Owner Rejected");
															}
													}
											}
									}
								else
									{
										// *******************************************************
										// *******************************************************
										// owner is not around or they don't have the password
										// *******************************************************
										// *******************************************************

										LOGGER.info("Owner is not available.");

										// *******************************************************

										for (LicenseAgreementAcknowledgement laa : laas)
											{
												DateTime firstNotification = null;

												firstNotification = laa.getFirstNotification();

												// Example: first notified ten days ago is before now
												// minus seven days, so the agreement fails; first
												// notified three days ago passes with no message but
												// still counts as outstanding.
												DateTime sevenDaysAgo = new DateTime().minusDays(7);

												if (firstNotification.isBefore(sevenDaysAgo))
													{
														// FAILED SEVEN DAY GRACE PERIOD
														LicenseAgreement licenseAgreement = licenseAgreements
																.get(laa.getLicenseAgreementId());

														LOGGER.error("License Agreement not accepted.");
														LOGGER.error("Name: " + licenseAgreement.getName());
														LOGGER.error("First notification was on "
																+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
																		.format(firstNotification.getMillis())
																+ ".");
														LOGGER.error("Seven day grace period has expired.");

														String message = "<html>" + licenseAgreement.getName()
																+ " License Agreement not accepted.<br><br>First notification was on "
																+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
																		.format(firstNotification.getMillis())
																+ ".<br><br>Seven day grace period has expired.";

														if (licenseAgreement.isSystem())
															{
																message += "<br><br>Exiting System!";
																exitWhenDone = true;
															}
														else
															{
																moduleLicensesNotAccepted(licenseAgreement ,
																		"Seven Day Grace Period is Over");
																message += "<br><br>Module disabled.";
															}

														JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow() ,
																message + "</html>");
													}
											}
									}
							}
					}

				// Exit waits until every outstanding agreement has been handled, so each message
				// is shown first.
				if (exitWhenDone)
					{
						System.exit(-1);
					}

				// Queried again so consent just given counts; an agreement still inside its grace
				// period also keeps this false, so the module is refused without a message.
				LinkedList<LicenseAgreementAcknowledgement> laasRemaining = getLicenseAgreementAcknoledgementsForModule(
						moduleId , true);

				boolean allAcknowledged = laasRemaining.size() == 0;

				if (allAcknowledged)
					{
						modulesCleared.add(moduleId);
					}

				return allAcknowledged;
			}

		/**
		 * License expiry; null means not yet checked or invalid, and load() and start() test it.
		 */
		private static DateTime validUntil = null;
		/**
		 * Set by doNotCheckLicenses; while true, load() does not clear validUntil.
		 */
		private static boolean isSystemManager = false;

		/**
		 * When set, checkLic grants a year without contacting the database.
		 */
		private static boolean IGNORE_EVERYTHING = false;

		/**
		 * Dev stations or the ignore flag get one year. Otherwise the station config is looked up
		 * only when the expiry is unset or past: a missing config and a suspended non-dev config
		 * each throw, any other config validates the local license.
		 */
		private static void checkLic() throws ExceptionSmokeBasic
			{
				// GLOBALLY DEV
				if (Utils.isThisStationDev() || IGNORE_EVERYTHING)
					{
						validUntil = new DateTime().plusYears(1);
					}
				else
					{
						DateTime now = new DateTime();

						// The check against the current time lets a lapsed expiry be renewed as
						// well as an unset one.
						if (validUntil == null || (validUntil != null && now.isAfter(validUntil)))
							{
								Station station = SmokeUtils.getStation();
								DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();

								LOGGER.info("Checking license...");

								if (dbSupport != null)
									{
										StationConfig stationConfig = dbSupport.stationConfigGet(station);

										if (stationConfig == null)
											{
												stationConfigNotFound(station , dbSupport);
											}
										else if (stationConfig.isSuspended() && !stationConfig.isDev())
											{
												stationConfigSuspended(stationConfig , station , dbSupport);
											}
										else
											{
												// *********************************************
												// *********************************************
												// station is good
												// *********************************************
												// *********************************************
												stationLocated(stationConfig , station , dbSupport);
											}
									}
								else
									{
										// Without a global database the station gets one hour so
										// startup can continue.
										validUntil = new DateTime().plusHours(1);
									}
							}
					}
			}

		/**
		 * Validates the locally stored license string against a freshly generated key; the result
		 * is an expiry or null. With fewer than seven whole days left the local license is
		 * renewed, e.g. 30 days keeps the current one while 5 days renews. Days.daysBetween
		 * truncates, so six days and twenty hours counts as 6 and renews. The expiry is then
		 * passed to the about dialog and the station's last-online time is saved globally.
		 */
		private static void stationLocated(StationConfig stationConfig , Station station ,
				DatabaseAccessGlobal dbSupport) throws ExceptionSmokeBasic
			{
				LOGGER.info("Station Located!");
				LOGGER.info("Station Found Globally...");
				LOGGER.info(stationConfig.getStationIdentifyingString());
				LOGGER.info("Station Found Locally...");
				LOGGER.info(station.getStationIdentifyingString());

				LOGGER.info("Validating License...");

				LOGGER.info("GENERATING LICENSE KEY");
				String key = Ligero.generateKey();
				LOGGER.info("KEY GENERATED");

				String encLocal = SmokeUtils.getDB().getLigero(station);
				LOGGER.info("ENCRYPTION LOCAL LOADED");

				// *******************************************************
				// validate the local license against the generated key
				// *******************************************************
				validUntil = Ligero.isValid(key , encLocal);
				LOGGER.info("LICENSE GOOD UNTIL " + (validUntil == null ? "INVALID"
						: Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(validUntil.getMillis())));

				if (validUntil != null)
					{
						int days = Days.daysBetween(new DateTime() , validUntil).getDays();

						LOGGER.info("VALID FOR " + days + " DAYS.");

						if (days < 7)
							{
								validUntil = Ligero.updateLocalLicense(key , station);
							}
					}

				DialogAbout.setExpiration(validUntil);

				LOGGER.info("UPDATING GLOBAL HEARTBEAT");
				stationConfig.setLastOnline(new DateTime());
				stationConfig.updateOrInsert(dbSupport);
			}

		/**
		 * Notifies about the suspension, then throws its details; load() shows them and validUntil
		 * stays null.
		 */
		private static void stationConfigSuspended(StationConfig stationConfig , Station station ,
				DatabaseAccessGlobal dbSupport) throws ExceptionSmokeBasic
			{
				// found but suspended
				SmokeUtils.notifyOfSuspendedStation(stationConfig.getSuspendedDetails());
				throw new ExceptionSmokeBasic(stationConfig.getSuspendedDetails());
			}

		/**
		 * Builds a message with store, station, computer and phone details, sends it to the
		 * support contact in Constants, saves a newly created station config globally and then
		 * throws.
		 */
		private static void stationConfigNotFound(Station station , DatabaseAccessGlobal dbSupport)
				throws ExceptionSmokeBasic
			{
				// was not found
				LOGGER.error("Station Config not found. " + station.getStationIdentifyingString());

				StringBuffer sb = new StringBuffer();
				sb.append("STATION SUSPENDED!");
				sb.append("\nThis should never happen! Check code!\n");
				sb.append("\n");
				sb.append("\n");
				sb.append("Store: ");
				sb.append("[" + station.getStoreId() + "] " + station.getStore().getName());
				sb.append("\n");
				sb.append("Station: ");
				sb.append("[" + station.getId() + "] " + station.getStationName());
				sb.append("\n");
				sb.append("Computer: ");
				sb.append(station.getComputerName());
				sb.append("\n");
				sb.append("\n");
				sb.append("Business: ");
				sb.append(station.getStore().getStorePhoneNumber());
				sb.append("\n");
				sb.append("Cell: ");
				sb.append(station.getStore().getStoreCellNumber());

				LinkedHashSet<String> to = new LinkedHashSet<>();
				to.add(Constants.KOSTA_CELL_EMAIL_LONG);
				MessageExternal email = new MessageExternal(false , to , null , null , "STATION SUSPENDED!" ,
						sb.toString());
				SmokeUtils.sendTextMessageToSupport(email);

				// store a new station config globally

				StationConfig sc = StationConfig.createNew();
				sc.updateOrInsert(dbSupport);

				throw new ExceptionSmokeBasic("Station suspended! Contact Support with Code 22");
			}

		/**
		 * Asks once and reuses the answer until checkForOwnerAgain.
		 */
		private static boolean isOwnerIsAround()
			{
				if (ownerIsAround == null)
					{
						ownerIsAround = MiscFunctions.isOwnerAround();
					}

				return ownerIsAround;
			}

		/**
		 * Loads first so the catalogue exists; returns null for an id not in it.
		 */
		public static Module getModule(int moduleId)
			{
				load();

				return allModules.get(moduleId);
			}

		/**
		 * Id 0 is named System without a catalogue lookup; an id missing from the catalogue gets
		 * the fallback text.
		 */
		public static String getModuleName(Integer moduleId)
			{
				String name = "UNKNOWN MODULE! Contact Support!";

				if (moduleId == 0)
					{
						name = "System";
					}
				else
					{
						Module m = getModule(moduleId);

						if (m != null)
							{
								name = m.getModuleDisplayName();
							}
					}

				return name;
			}

		/**
		 * Returns the cached map itself, so changes to it alter the cache until the next reload.
		 */
		public static HashMap<Integer , ModuleForStore> getModulesForStore()
			{
				load();

				return modulesForStore;
			}

		/**
		 * Unknown ids yield the error marker instead of null.
		 */
		public static String getModuleInvoicePrefix(Integer moduleId)
			{
				String name = "?ERR?";

				Module m = getModule(moduleId);

				if (m != null)
					{
						name = m.getInvoicePrefix();
					}

				return name;
			}

		/**
		 * One prefix per catalogue entry, including the four built-in ones, in hash map order and
		 * with duplicates kept.
		 */
		public static LinkedList<String> getInvoiceTypePrefixes()
			{
				load();

				LinkedList<String> prefixes = new LinkedList<>();

				for (Module m : allModules.values())
					{
						prefixes.add(m.getInvoicePrefix());
					}
				return prefixes;
			}

		// *********************************************************
		// *****************RETURN THE CLASS AREA *****************
		// *********************************************************

		public static ModuleBaseBilling getModuleInterface(int moduleId)
			{
				switch (moduleId)
					{
						case 0:
							{
								return new SolvitorBAEModuleBilling();
							}
						case 1:
							{
								return new BackupModuleBilling();
							}
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 11:
						case 12:
						case 17:
						case 18:
						case 19:
						case 20:
						case 24:
						case 25:
							{
								return new ModuleBaseBilling(moduleId);
							}
						case 9:
						case 10:
						case 16:
							{
								return new OnlineStoreOrderIntegrationModuleBilling(moduleId);
							}

						case 13:
							{
								return new RemoveBackgroundModuleBilling();
							}
						case 15:
							{
								return new GrammarSpellCheckModuleBilling();
							}
						case 23:
							{
								return new OnlineStoreForceStoreSelectionModuleBilling();
							}
						case 26:
							{
								return new VoiceModuleBilling();
							}
						case 28:
							{
								return new SMSModuleBilling();
							}
					}

				return null;
			}

		/**
		 * Calling this before load() makes load() keep the one-day expiry, so the license and
		 * invoice steps are skipped while it lasts.
		 */
		public static void doNotCheckLicenses()
			{
				ModuleFactory.isSystemManager = true;
				ModuleFactory.validUntil = new DateTime().plusDays(1);
			}

		/**
		 * Module 26 is reported only for one specific line value and only when the store check
		 * passes; module 28 only when both the store and dev-station checks pass; every other
		 * module is always reported.
		 */
		public static void reportOutage(ExceptionSolvitorBAEModuleOutage ex , String functionThrowing)
			{
				// avoid sending to everyone all the time, do the filter here

				boolean process = true;

				if (ex.getModuleId().equals(26))
					{
						process = false;

						if (ex.getLine().equals("138:SHOT:BUST"))
							{
								process = SystemAccess.isSMoKEManayunk();
							}
					}

				if (ex.getModuleId().equals(28))
					{
						process = SystemAccess.isSMoKEManayunk() && SystemAccess.isThisStationDev();
					}

				// actually report
				if (process)
					{
						ex.process(functionThrowing);
					}
			}

		/**
		 * Uses the message stored by disableModule when present, otherwise a generic message
		 * naming the module.
		 */
		public static String getReasonForDisabled(int moduleId)
			{
				String s = modulesDisabled.get(moduleId);

				if (s == null)
					{
						s = "<html>This store does not have access to the " + getModuleName(moduleId)
								+ ".<br><br>Contact Support if you want access to the " + getModuleName(moduleId) + ".</html>";
					}

				return s;
			}

		/**
		 * Takes effect only if set before the license step runs in load().
		 */
		public static void IGNORE_EVERYTHING()
			{
				IGNORE_EVERYTHING = true;
			}

		/**
		 * Checks only that a registration exists, so an inactive or expired one still counts as
		 * linked.
		 */
		public static boolean moduleLinkedToStore(int moduleId)
			{
				return getModulesForStore().containsKey(moduleId);
			}

		/**
		 * Only the owner may activate a module, and a module already linked, active or not, is
		 * left unchanged. A new registration starts on the first of the current month with a fixed
		 * end date and no status, is saved globally, and the caches are reloaded so the module is
		 * checked again.
		 */
		public static void turnOnModuleForStore(HBUser user , int moduleId) throws ExceptionSmokeBasic
			{
				if (!SystemAccess.userIsOwner(user))
					{
						throw new ExceptionSmokeBasic("Only the owner account can activate new modules.<br><br>Owner: "
								+ SystemAccess.getOwner().toString());
					}
				else
					{
						if (!moduleLinkedToStore(moduleId))
							{
								Integer storeId = SmokeUtils.getStoreId();

								ModuleForStore mfs = new ModuleForStore(null , null , storeId , moduleId ,
										Utils.getFirstDateOfCurrentMonth() , new DateTime(2025 , 10 , 1 , 23 , 59 , 59) ,
										"Activated by " + user.toString() + " on "
												+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
														.format(System.currentTimeMillis()) ,
										true);

								mfs.updateOrInsert(SmokeUtils.getDatabaseGlobal());

								ModuleFactory.reload(storeId);
							}
					}
			}

		/**
		 * Makes the next owner-presence query ask again.
		 */
		public static void checkForOwnerAgain()
			{
				ownerIsAround = null;
			}
	}
