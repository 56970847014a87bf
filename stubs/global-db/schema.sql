-- Stand-in for the maker's central ("global") MySQL database, which cannot be had here.
--
-- The program reaches it through DatabaseAccessGlobal (station configs and licences, modules and
-- support plans, billing, versions and update queries, issue reports, messages, the master
-- catalogue, SMS, CRM and the users shared by all stores). This file holds only the tables,
-- columns and stored procedures that the program's SQL against that database uses, and of rows
-- only the maker's catalogues that every store reads (modules, support plans, user preference
-- defaults, access functions): no licence, no station config and no module subscription, so the
-- licence check at start-up keeps refusing and every module / billing check answers unpaid.
--
-- Load it into an empty database of its own on the local MariaDB, e.g.
--   mysql -h127.0.0.1 -uroot -e 'CREATE DATABASE IF NOT EXISTS hellasbae_system'
--   mysql -h127.0.0.1 -uroot hellasbae_system < stubs/global-db/schema.sql
-- and point the global_database_* lines of ./data/hb.properties at it (see DatabaseAccessGlobal).
-- The file names no database itself; "hellasbae_system" is the schema name some of the program's
-- SQL names outright.

-- ----------------------------------------------------------------------
-- System e-mail accounts (MessageSession.createSystemSessions reads the rows with negative ids);
-- empty here, like the rest.
-- ----------------------------------------------------------------------

CREATE TABLE messagesession (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  emailSignIn VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  auth BIT NOT NULL DEFAULT 1,
  startTLSEnable BIT NOT NULL DEFAULT 1,
  smtpHost VARCHAR(255) NULL,
  smtpPort INT NOT NULL DEFAULT 587,
  emailFrom VARCHAR(255) NULL,
  isDefault BIT NOT NULL DEFAULT 0,
  active BIT NOT NULL DEFAULT 1,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----------------------------------------------------------------------
-- Stores, stations and licences
-- ----------------------------------------------------------------------

-- ids 1 to 75 are real stores the code singles out (1 the maker's own, SystemAccess.isSMoKEManayunk): new stores start at 100
CREATE TABLE store (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  streetaddress VARCHAR(255) NULL,
  city VARCHAR(255) NULL,
  state VARCHAR(255) NULL,
  zip VARCHAR(255) NULL,
  storephonenumber VARCHAR(255) NULL,
  storecellnumber VARCHAR(255) NULL,
  website VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  facebook VARCHAR(255) NULL,
  instagram VARCHAR(255) NULL,
  twitter VARCHAR(255) NULL,
  emailSignature TEXT NULL,
  logoForEmail VARCHAR(255) NULL,
  lat VARCHAR(40) NULL,
  lon VARCHAR(40) NULL,
  industry INT NULL,
  trackWeatherOnTransactions TINYINT(1) NULL,
  floorplanClass VARCHAR(255) NULL,
  lastBackup DATETIME NULL,
  openOrClosed INT NULL,
  suffix VARCHAR(255) NULL,
  toroApiKey VARCHAR(255) NULL,
  databaseUpdatedTo INT NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB AUTO_INCREMENT=100 DEFAULT CHARSET=utf8mb4;

CREATE TABLE stationconfig (
  id INT NOT NULL AUTO_INCREMENT,
  storeid INT NULL,
  stationid INT NULL,
  isMainStation TINYINT(1) NULL,
  description TEXT NULL,
  updateAllowed TINYINT(1) NULL,
  type VARCHAR(100) NULL,
  currentVersionId INT NULL,
  suspend TINYINT(1) NULL,
  suspendReason TEXT NULL,
  lastOnline DATETIME NULL,
  computerModel VARCHAR(255) NULL,
  serialNumber VARCHAR(255) NULL,
  windowsProductKey VARCHAR(255) NULL,
  windowsPurchaseDate DATETIME NULL,
  windowsPurchaseOrderId VARCHAR(255) NULL,
  windowsPurchaseLocation VARCHAR(255) NULL,
  purchaseDate DATETIME NULL,
  purchaseLocation VARCHAR(255) NULL,
  purchaseOrderId VARCHAR(255) NULL,
  hbNotes TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ligero (
  id INT NOT NULL AUTO_INCREMENT,
  store INT NULL,
  station INT NULL,
  local TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE updateSchedule (
  id INT NOT NULL AUTO_INCREMENT,
  versionId INT NULL,
  configId INT NULL,
  whenToUpdate DATETIME NULL,
  updatedOn DATETIME NULL,
  status VARCHAR(100) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE version (
  id INT NOT NULL AUTO_INCREMENT,
  prereqVersionId INT NULL,
  forceUpdate TINYINT(1) NULL,
  version VARCHAR(100) NULL,
  releaseDate DATETIME NULL,
  description TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE updateQueries (
  id INT NOT NULL AUTO_INCREMENT,
  updateInsertQuery TINYINT(1) NULL,
  updateId INT NULL,
  versionId INT NULL,
  orderToRun INT NULL,
  query TEXT NULL,
  description TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- ----------------------------------------------------------------------
-- Modules, licence agreements, support plans and billing
-- ----------------------------------------------------------------------

CREATE TABLE module (
  id INT NOT NULL AUTO_INCREMENT,
  moduleName VARCHAR(255) NULL,
  moduleDisplayName VARCHAR(255) NULL,
  invoicePrefix VARCHAR(50) NULL,
  description TEXT NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The maker's module catalogue (ModuleFactory's allModules): one row for each module id the code names (the
-- MODULE_ constants), with the name it shows. No store is linked to any of them here (moduleForStore stays empty).
-- Ids of 0 are real ids in these catalogues (module 0, access group 0), not a request for the next id.
SET SESSION sql_mode = CONCAT(@@SESSION.sql_mode, ',NO_AUTO_VALUE_ON_ZERO');
INSERT INTO module (id, moduleName, moduleDisplayName, invoicePrefix, description, active) VALUES
  (0, 'SOLVITOR_BAE', 'System', 'SYS', 'The point of sale system.', 1),
  (1, 'BACKUP', 'Backup Module', 'BAK', 'Backups of the store''s database, sent to the file storage.', 1),
  (3, 'INSTAGRAM', 'Instagram Module', 'IG', 'The store''s Instagram account: posts, follows, likes and comments.', 1),
  (4, 'PAYROLL', 'Payroll Module', 'PAY', 'Employee hours, clocking in and out, and payroll.', 1),
  (5, 'SERIAL_NUMBER', 'Serial Number Module', 'SN', 'Serial numbers of the items sold.', 1),
  (6, 'HOOKAH', 'Hookah Module', 'HK', 'Hookah flavors, the hookah builder and its timers.', 1),
  (7, 'WEBSITE', 'Store Website', 'WEB', 'The store''s website.', 1),
  (8, 'WOOCOMMERCE', 'Online Store', 'OS', 'The store''s online store.', 1),
  (9, 'WOOCOMMERCE_ORDER_NOTIFICATION', 'Online Store Order Notification', 'OSON', 'Notices of new online store orders.', 1),
  (10, 'WOOCOMMERCE_ORDER_INTEGRATION', 'Online Store Order Integration', 'OSOI', 'Online store orders brought into the register.', 1),
  (11, 'WOOCOMMERCE_SELL_X_PACK', 'Online Store Sell X Pack', 'OSXP', 'Items sold in packs on the online store.', 1),
  (12, 'WOOCOMMERCE_SELL_SINGLE', 'Online Store Sell Single Sku', 'OSSS', 'Items sold singly on the online store.', 1),
  (13, 'REMOVE_BACKGROUND', 'Image Transparency Module', 'RBG', 'Item pictures with their background removed.', 1),
  (14, 'ONLINE_STORE_FRAUD_DETECTION_ASSISTANCE', 'Online Store Fraud Detection Assistance Module', 'OSFD', 'Fraud checks of online store orders.', 1),
  (15, 'GRAMMAR_SPELL_CHECK', 'Grammar & Spell Check Module', 'GSC', 'Grammar and spelling checks of item descriptions.', 1),
  (16, 'WOOCOMMERCE_INVENTORY_SYNC', 'Online Store Automatic Inventory Sync', 'OSIS', 'The online store''s stock kept in step with the store''s.', 1),
  (17, 'WOOCOMMERCE_ONLINE_STORE_BACKUP', 'Store Website & Online Store Backup', 'OSB', 'Backups of the website and online store.', 1),
  (18, 'WOOCOMMERCE_ITEM_ORDERING', 'Online Store Item Ordering', 'OSIO', 'The order of the items on the online store.', 1),
  (19, 'WEBSITE_SUPPORT', 'Store Website Support', 'WEBS', 'Support for the store''s website.', 1),
  (20, 'WEBSITE_CONTENT_CHANGE_PLAN', 'Store Website Content Change Plan', 'WEBC', 'Changes to the website''s content.', 1),
  (22, 'LAYAWAY', 'Layaway Module', 'LAY', 'Items put on layaway for customers.', 1),
  (23, 'ONLINE_STORE_FORCE_STORE_SELECTION', 'Online Store Force Store Selection', 'OSFS', 'Online store customers choose their store.', 1),
  (24, 'ONLINE_STORE_BASIC', 'Online Store Basic', 'OSBA', 'The basic online store plan.', 1),
  (25, 'ONLINE_STORE_PREMIUM', 'Online Store Premium', 'OSPR', 'The premium online store plan.', 1),
  (26, 'TW_CALL_FORWARDING', 'Voice Module', 'VOICE', 'The store''s phone numbers and call forwarding.', 1),
  (28, 'SMS', 'SMS Module', 'SMS', 'Text messages with customers: rewards, campaigns and the inbox.', 1);

CREATE TABLE moduleSubModule (
  id INT NOT NULL AUTO_INCREMENT,
  moduleId INT NULL,
  subModuleId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE moduleForStore (
  id INT NOT NULL AUTO_INCREMENT,
  status INT NULL,
  storeId INT NULL,
  moduleId INT NULL,
  startDate DATETIME NULL,
  expirationDate DATETIME NULL,
  notes TEXT NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE licenseAgreements (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  text TEXT NULL,
  active TINYINT(1) NULL,
  moduleId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE licenseAgreementAcknowledgements (
  id INT NOT NULL AUTO_INCREMENT,
  agreementId INT NULL,
  storeId INT NULL,
  userId INT NULL,
  userTypedName VARCHAR(255) NULL,
  userTypedAcknowledgement VARCHAR(255) NULL,
  dateTime DATETIME NULL,
  ipAddress VARCHAR(255) NULL,
  macAddress VARCHAR(255) NULL,
  computerName VARCHAR(255) NULL,
  firstNotification DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbSupportPlan (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  moduleId INT NULL,
  billingFrequency INT NULL,
  whenToCreateInvoice INT NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The support plans the program adds to a store that starts paying for the SMS module (StoreSupportPlan.
-- buildNeededInvoices, SMSModuleBilling.HB_SUPPORT_PLAN_*): the TCR registration and the module's setup billed once,
-- the module itself monthly. The plans only; no store holds them here, and they carry no invoice items.
INSERT INTO hbSupportPlan (id, name, description, moduleId, billingFrequency, whenToCreateInvoice, active) VALUES
  (55, 'TCR Store Registration', 'Registration of the store with TCR for texting.', 28, 0, 0, 1),
  (56, 'SMS Module Setup', 'Setup of the SMS module.', 28, 0, 0, 1),
  (57, 'SMS Module', 'The SMS module, by the number of subscribers.', 28, 1, 0, 1);

CREATE TABLE hbSupportPlanInvoiceItem (
  id INT NOT NULL AUTO_INCREMENT,
  invoiceItemId INT NULL,
  itemQuantity INT NULL,
  notes TEXT NULL,
  previousMonth TINYINT(1) NULL,
  active TINYINT(1) NULL,
  hbSupportPlanId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE storeSupportPlan (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  hbSupportPlanId INT NULL,
  startDate DATETIME NULL,
  endDate DATETIME NULL,
  notes TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE storeSupportPlanDiscount (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  storeSupportPlanId INT NULL,
  invoiceItemId INT NULL,
  discount DOUBLE NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE invoiceItem (
  id INT NOT NULL AUTO_INCREMENT,
  lookupString VARCHAR(255) NULL,
  usageUnit VARCHAR(100) NULL,
  costPerItem DOUBLE NULL,
  pricePerItem DOUBLE NULL,
  customerDescription TEXT NULL,
  active TINYINT(1) NULL,
  orderable TINYINT(1) NULL,
  vendorId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE itemDiscounts (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  invoiceItemId INT NULL,
  discount DOUBLE NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbInvoice (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  creationDate DATE NULL,
  start DATE NULL,
  end DATE NULL,
  notes TEXT NULL,
  dueDateTime DATE NULL,
  invoiceType INT NULL,
  cost DOUBLE NULL,
  subtotal DOUBLE NULL,
  discount DOUBLE NULL,
  totalPreTax DOUBLE NULL,
  salesTax DOUBLE NULL,
  total DOUBLE NULL,
  profit DOUBLE NULL,
  shippingService VARCHAR(255) NULL,
  trackingNumber VARCHAR(255) NULL,
  expectedDate DATE NULL,
  vendorId INT NULL,
  internalReferenceNumber VARCHAR(255) NULL,
  internalNotes TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbInvoiceLineItem (
  id INT NOT NULL AUTO_INCREMENT,
  itemId INT NULL,
  description TEXT NULL,
  costPerItem DOUBLE NULL,
  costTotal DOUBLE NULL,
  quantity INT NULL,
  usageUnit VARCHAR(100) NULL,
  pricePerUnit DOUBLE NULL,
  subtotal DOUBLE NULL,
  discountPercentage DOUBLE NULL,
  discountAmount DOUBLE NULL,
  totalPreTax DOUBLE NULL,
  salesTax DOUBLE NULL,
  salesTaxPhiladelphia DOUBLE NULL,
  total DOUBLE NULL,
  profit DOUBLE NULL,
  notes TEXT NULL,
  pid INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbPurchaseOrder (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  dateTime DATETIME NULL,
  notes TEXT NULL,
  orderType INT NULL,
  cost DOUBLE NULL,
  subtotal DOUBLE NULL,
  discount DOUBLE NULL,
  totalPreTax DOUBLE NULL,
  salesTax DOUBLE NULL,
  total DOUBLE NULL,
  profit DOUBLE NULL,
  invoiceId INT NULL,
  vendorId INT NULL,
  shippingService VARCHAR(255) NULL,
  trackingNumber VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbPurchaseOrderLineItem (
  id INT NOT NULL AUTO_INCREMENT,
  itemId INT NULL,
  description TEXT NULL,
  costPerItem DOUBLE NULL,
  costTotal DOUBLE NULL,
  quantity INT NULL,
  usageUnit VARCHAR(100) NULL,
  pricePerUnit DOUBLE NULL,
  subtotal DOUBLE NULL,
  discountPercentage DOUBLE NULL,
  discountAmount DOUBLE NULL,
  totalPreTax DOUBLE NULL,
  salesTax DOUBLE NULL,
  salesTaxPhiladelphia DOUBLE NULL,
  total DOUBLE NULL,
  profit DOUBLE NULL,
  notes TEXT NULL,
  pid INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbPayment (
  id INT NOT NULL AUTO_INCREMENT,
  dateTime DATE NULL,
  paymentType INT NULL,
  paymentAmount DOUBLE NULL,
  storeId INT NULL,
  notes TEXT NULL,
  clearedDate DATE NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbPaymentBatch (
  id INT NOT NULL AUTO_INCREMENT,
  reference VARCHAR(255) NULL,
  dateSettled DATETIME NULL,
  amount DOUBLE NULL,
  batchType INT NULL,
  transCount INT NULL,
  dateCleared DATETIME NULL,
  amountCleared DOUBLE NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbPaymentBatchEntry (
  id INT NOT NULL AUTO_INCREMENT,
  hbPaymentBatchId INT NULL,
  dateSettled DATETIME NULL,
  name VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  orderNumber VARCHAR(255) NULL,
  status VARCHAR(255) NULL,
  amount DOUBLE NULL,
  paymentAmount DOUBLE NULL,
  hbPaymentId INT NULL,
  type INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE hbPaymentStoreMappings (
  id INT NOT NULL AUTO_INCREMENT,
  mapping VARCHAR(255) NULL,
  storeId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE vendor (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  phone BIGINT NULL,
  email VARCHAR(255) NULL,
  contactName VARCHAR(255) NULL,
  accountNumber VARCHAR(255) NULL,
  emailableOrder TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE resid (
  id INT NOT NULL AUTO_INCREMENT,
  datetime DATE NULL,
  processed DOUBLE NULL,
  hbProcessed DOUBLE NULL,
  totalResidual DOUBLE NULL,
  myResidual DOUBLE NULL,
  percentage DOUBLE NULL,
  notes TEXT NULL,
  residualPaymentId INT NULL,
  accountId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE residAccount (
  id INT NOT NULL AUTO_INCREMENT,
  alias VARCHAR(255) NULL,
  start DATE NULL,
  end DATE NULL,
  storeId INT NULL,
  processorId INT NULL,
  accountTypeId INT NULL,
  accountNumber VARCHAR(255) NULL,
  notes TEXT NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE residPayment (
  id INT NOT NULL AUTO_INCREMENT,
  depositDate DATE NULL,
  start DATE NULL,
  end DATE NULL,
  amount DOUBLE NULL,
  referenceDateTime DATE NULL,
  referenceNumber VARCHAR(255) NULL,
  processorId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE failedtip (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  transactionId VARCHAR(255) NULL,
  lastFour VARCHAR(255) NULL,
  failedOn DATETIME NULL,
  transactionAmount DOUBLE NULL,
  amount DOUBLE NULL,
  information TEXT NULL,
  error TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- ----------------------------------------------------------------------
-- Users, properties, access functions and store statistics
-- ----------------------------------------------------------------------

CREATE TABLE userglobal (
  id INT NOT NULL,
  storeId INT NOT NULL,
  firstname VARCHAR(255) NULL,
  lastname VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  phonenumber BIGINT NULL,
  phoneserviceprovider VARCHAR(255) NULL,
  accessLevel INT NULL,
  sendHBInvoices TINYINT(1) NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id, storeId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE userPreference (
  id INT NOT NULL AUTO_INCREMENT,
  systemName VARCHAR(255) NULL,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  type INT NULL,
  value TEXT NULL,
  possibleValues TEXT NULL,
  userId INT NULL,
  groupId INT NULL,
  remindersGiven INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The default of each user preference the code reads (UserPreferenceFactory.UP_*, HBUser.getPreference...), copied
-- to each user by HBUser.initPreferences. Type 2 is a whole number between the two possible values, 7 true or false,
-- 1 one of the possible values; the values are the ones the code falls back to without a preference.
INSERT INTO userPreference (id, systemName, name, description, type, value, possibleValues, userId, groupId, remindersGiven) VALUES
  (1, 'dashboard_initial_timeout', 'Dashboard Timeout', 'Minutes before the dashboard first locks.', 2, '1', '1,200', NULL, 1, 0),
  (2, 'dashboard_timeout_delay', 'Dashboard Timeout Delay', 'Minutes before the dashboard locks again after each unlock.', 2, '2', '1,200', NULL, 1, 0),
  (3, 'item_sku_view_default', 'Item Sku View', 'The view of an item''s skus that item details opens with.', 1, 'Advanced', 'Basic,Advanced', NULL, 2, 0),
  (4, 'item_finder_what_to_load', 'Item Finder Start', 'What the item finder shows when it opens.', 1, 'Select Last Searched Brand with Search Terms', 'Show All Brands,Select Last Searched Brand,Select Last Searched Brand with Search Terms', NULL, 2, 0),
  (5, 'item_finder_default_cost_and_qoh_selected', 'Item Finder Cost and QOH', 'The item finder shows the cost and quantity on hand columns.', 7, 'true', NULL, NULL, 2, 0),
  (6, 'analytic_order_auto_load', 'Load Analytics', 'Load the analytics when an analytic order opens.', 7, 'true', NULL, NULL, 3, 0);

CREATE TABLE userPreferenceGroup (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  orderIndex INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO userPreferenceGroup (id, name, description, orderIndex) VALUES
  (1, 'Dashboard', 'The dashboard (admin tools) screen.', 1),
  (2, 'Items', 'Item details and the item finder.', 2),
  (3, 'Ordering', 'Analytic ordering.', 3);

CREATE TABLE properties (
  id INT NOT NULL AUTO_INCREMENT,
  active TINYINT(1) NULL,
  name VARCHAR(255) NULL,
  value TEXT NULL,
  notes TEXT NULL,
  displayOrder INT NULL,
  groupName VARCHAR(255) NULL,
  storeId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The global properties the program reads through the properties service (PropertiesRestAPI).
-- MASTER_DB names the global database itself; start.sh writes this install's login into it.
INSERT INTO properties (active, name, value, notes, displayOrder, groupName, storeId) VALUES
  (1, 'MODULE_MESSAGE_1_ENABLED', 'true', 'SMS module enabled for the stores', 1, 'MODULE_MESSAGE', NULL),
  (1, 'MODULE_MESSAGE_2_ALLOWED_SENDING', 'true', 'Stores may send messages', 2, 'MODULE_MESSAGE', NULL),
  (1, 'MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS', 'true', 'Stores may send campaigns', 3, 'MODULE_MESSAGE', NULL),
  (1, 'MODULE_MESSAGE_TCR_REGISTRATION_ALLOWED', 'true', 'Campaigns may be submitted to the campaign registry', 4, 'MODULE_MESSAGE', NULL),
  (1, 'MODULE_MESSAGE_FORCE_REGISTRATION', 'false', 'Stores are pressed to register for SMS', 5, 'MODULE_MESSAGE', NULL),
  (1, 'MODULE_MESSAGE_FORCE_REGISTRATION_DATE', '2024-01-01', 'From when the rewards program needs the SMS registration', 6, 'MODULE_MESSAGE', NULL),
  (1, 'MODULE_MESSAGE_HOLIDAY', NULL, 'The next holiday for which registrations are expedited (none)', 7, 'MODULE_MESSAGE', NULL),
  (1, 'MODULE_MESSAGE_HOLIDAY_CUTOFF', NULL, 'Until when registrations are expedited for the holiday (none)', 8, 'MODULE_MESSAGE', NULL),
  (1, 'SMS_GLOBAL_BUTTON_TEXT', 'View SMS', 'Text of the SMS button', 9, 'MODULE_MESSAGE', NULL),
  (1, 'BW_ACCOUNT_ID', '9900001', 'SMS carrier account', 10, 'MODULE_MESSAGE', NULL),
  (1, 'BW_API_USERNAME', '', 'SMS carrier API login', 11, 'MODULE_MESSAGE', NULL),
  (1, 'BW_API_PASSWORD', '', 'SMS carrier API password', 12, 'MODULE_MESSAGE', NULL),
  (1, 'BW_MESSAGING_APPLICATION_ID', 'sms-message-server', 'SMS carrier messaging application (delivers to the SMS message server)', 13, 'MODULE_MESSAGE', NULL),
  (1, 'PROPERTY_SYSTEM_EMAIL_ENABLED', 'true', 'System messages are sent by email', 1, 'EMAIL', NULL),
  (1, 'master_db_ip', '127.0.0.1:3306', 'Global database address', 1, 'MASTER_DB', NULL),
  (1, 'master_db_schema', 'hellasbae_system', 'Global database schema', 2, 'MASTER_DB', NULL),
  (1, 'master_db_username', '', 'Global database login', 3, 'MASTER_DB', NULL),
  (1, 'master_db_password', '', 'Global database password', 4, 'MASTER_DB', NULL);

CREATE TABLE propertygroup (
  id INT NOT NULL AUTO_INCREMENT,
  groupName VARCHAR(255) NULL,
  description TEXT NULL,
  displayOrder INT NULL,
  active INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE accessfunctiongroups (
  id INT NOT NULL AUTO_INCREMENT,
  groupName VARCHAR(255) NULL,
  groupDescription TEXT NULL,
  displayOrder INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The access function groups the code names (SystemAccess.ACCESS_GROUP_*), as in the store's schema.
INSERT INTO accessfunctiongroups (id, groupName, groupDescription, displayOrder) VALUES
  (-100, 'NEEDS INFORMATION', 'Functions registered on first use that still need a group.', 100),
  (-2, 'Developer Only', 'Only developer users.', 2),
  (-1, 'Admin User / Developer Only', 'Only admin and developer users.', 1),
  (0, 'All Access', 'Every user.', 0);

CREATE TABLE accessfunctions (
  id INT NOT NULL AUTO_INCREMENT,
  accessFunctionGroupId INT NULL,
  name VARCHAR(255) NULL,
  systemName VARCHAR(255) NULL,
  description TEXT NULL,
  displayOrder INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The access functions of the maker's catalogue, which SystemAccess copies into a store's accessfunctions (a window's
-- own on its first showing, all of them through Repair Window Access Security): the main window; each AC id (system
-- name the constant, as SystemAccess.checkForAccessFunctions files it, name its words); each fixed id the code checks,
-- named after what it allows (the description names the classes that check it); and the id of each SMoKEDialog window
-- (SystemAccess.getAccessFunctionId: the hash of its simple name), named after the window. The date and time pickers,
-- the login screens, the access refusal screen and the progress bar (which the sync tool opens with no user) are for
-- everyone (0), as in the store's schema; the rest wait for a group (-100).
INSERT INTO accessfunctions (id, accessFunctionGroupId, name, systemName, description, displayOrder) VALUES
  (-2060739342, 0, 'Main Window', 'MAIN_WINDOW', 'SystemAccess.ACCESS_FUNCTION_ID_MAIN_WINDOW', 0);
INSERT INTO accessfunctions (id, accessFunctionGroupId, name, systemName, description, displayOrder) VALUES
  (-1336797091, -100, 'Account Vault Links', 'AC_ACCOUNT_VAULT_LINKS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ACCOUNT_VAULT_LINKS', 0),
  (1142691667, -100, 'Commission Modification', 'AC_COMMISSION_MODIFICATION', 'com.solvitor.smoke.pos.data.user.access.AC.AC_COMMISSION_MODIFICATION', 0),
  (-350181818, -100, 'Coupon Wordlist Add', 'AC_COUPON_WORDLIST_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_COUPON_WORDLIST_ADD', 0),
  (2029384933, -100, 'Coupon Wordlist Edit', 'AC_COUPON_WORDLIST_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_COUPON_WORDLIST_EDIT', 0),
  (1781675053, -100, 'Delete Item On Hold From Account', 'AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT', 0),
  (1083672392, -100, 'Drawer Close Require Tag', 'AC_DRAWER_CLOSE_REQUIRE_TAG', 'com.solvitor.smoke.pos.data.user.access.AC.AC_DRAWER_CLOSE_REQUIRE_TAG', 0),
  (-53392673, -100, 'Edit User Information Basic', 'AC_EDIT_USER_INFORMATION_BASIC', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_BASIC', 0),
  (-716325607, -100, 'Edit User Information Basic For Others', 'AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS', 0),
  (-359830444, -100, 'Edit User Information Employee Adjust Pay Rate Type', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE', 0),
  (646809095, -100, 'Edit User Information Employee Adjust Salary Week Settings', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS', 0),
  (-2127189903, -100, 'Edit User Information Employee Toggle Receives Commission', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_RECEIVES_COMMISSION', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_RECEIVES_COMMISSION', 0),
  (-1109708193, -100, 'Edit User Information Employee Toggle Require Discount Reason', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_REQUIRE_DISCOUNT_REASON', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_REQUIRE_DISCOUNT_REASON', 0),
  (838909140, -100, 'Edit User Information Employee Toggle Send Invoices', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES', 0),
  (-864027449, -100, 'Edit User Information Sensitive', 'AC_EDIT_USER_INFORMATION_SENSITIVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_SENSITIVE', 0),
  (-650884559, -100, 'Edit User Information Sensitive For Others', 'AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 0),
  (927025329, -100, 'Force Opt Out', 'AC_FORCE_OPT_OUT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_FORCE_OPT_OUT', 0),
  (-1873225361, -100, 'Gateway Merchant ID Edit', 'AC_GATEWAY_MERCHANT_ID_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_MERCHANT_ID_EDIT', 0),
  (-1426287114, -100, 'Gateway Password Edit', 'AC_GATEWAY_PASSWORD_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_EDIT', 0),
  (-1972492202, -100, 'Gateway Password Hint Edit', 'AC_GATEWAY_PASSWORD_HINT_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_HINT_EDIT', 0),
  (-1971981071, -100, 'Gateway Password Hint View', 'AC_GATEWAY_PASSWORD_HINT_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_HINT_VIEW', 0),
  (-1425775983, -100, 'Gateway Password View', 'AC_GATEWAY_PASSWORD_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_VIEW', 0),
  (-642026341, -100, 'Gateway Username Edit', 'AC_GATEWAY_USERNAME_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_USERNAME_EDIT', 0),
  (-1045460649, -100, 'Item Allow To Convert Item To Provide Retail At Time Of Transaction', 'AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION', 0),
  (465946909, -100, 'Item Barcode Add Manufacturer', 'AC_ITEM_BARCODE_ADD_MANUFACTURER', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_ADD_MANUFACTURER', 0),
  (-656200806, -100, 'Item Barcode Delete Barcode', 'AC_ITEM_BARCODE_DELETE_BARCODE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_DELETE_BARCODE', 0),
  (-902444980, -100, 'Item Barcode Generate System Barcode', 'AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE', 0),
  (-640038613, -100, 'Item Barcode Unlock Previously Used', 'AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED', 0),
  (-2030516550, -100, 'Item View Average Cost', 'AC_ITEM_VIEW_AVERAGE_COST', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_AVERAGE_COST', 0),
  (-1114124517, -100, 'Item View Details Adjust QOH Decrease', 'AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE', 0),
  (-1592408897, -100, 'Item View Details Adjust QOH Increase', 'AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE', 0),
  (-1665700720, -100, 'Item View Details Toggle Item Sku View', 'AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW', 0),
  (-668864096, -100, 'Item View Details View Cost Master Sku', 'AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU', 0),
  (-1824365572, -100, 'Item View Details View Cost Transaction Sku', 'AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU', 0),
  (-2141430872, -100, 'Online Store View Tab', 'AC_ONLINE_STORE_VIEW_TAB', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ONLINE_STORE_VIEW_TAB', 0),
  (2009461790, -100, 'Order Return View Pending', 'AC_ORDER_RETURN_VIEW_PENDING', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ORDER_RETURN_VIEW_PENDING', 0),
  (1915709067, -100, 'Order Return View Unverify', 'AC_ORDER_RETURN_VIEW_UNVERIFY', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ORDER_RETURN_VIEW_UNVERIFY', 0),
  (-145226495, -100, 'Order Return View Verified', 'AC_ORDER_RETURN_VIEW_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ORDER_RETURN_VIEW_VERIFIED', 0),
  (-1322251871, -100, 'Processor Merchant ID Edit', 'AC_PROCESSOR_MERCHANT_ID_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_MERCHANT_ID_EDIT', 0),
  (-1189829884, -100, 'Processor Password Edit', 'AC_PROCESSOR_PASSWORD_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_EDIT', 0),
  (-767945720, -100, 'Processor Password Hint Edit', 'AC_PROCESSOR_PASSWORD_HINT_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_HINT_EDIT', 0),
  (-767434589, -100, 'Processor Password Hint View', 'AC_PROCESSOR_PASSWORD_HINT_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_HINT_VIEW', 0),
  (-1189318753, -100, 'Processor Password View', 'AC_PROCESSOR_PASSWORD_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_VIEW', 0),
  (-405569111, -100, 'Processor Username Edit', 'AC_PROCESSOR_USERNAME_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_USERNAME_EDIT', 0),
  (1610718529, -100, 'Purchase Orders Mark Verified', 'AC_PURCHASE_ORDERS_MARK_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_MARK_VERIFIED', 0),
  (1293352359, -100, 'Purchase Orders View Manual', 'AC_PURCHASE_ORDERS_VIEW_MANUAL', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_VIEW_MANUAL', 0),
  (-603742580, -100, 'Purchase Orders View Ordered', 'AC_PURCHASE_ORDERS_VIEW_ORDERED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_VIEW_ORDERED', 0),
  (-79220810, -100, 'Purchase Orders View Pending', 'AC_PURCHASE_ORDERS_VIEW_PENDING', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_VIEW_PENDING', 0),
  (-450633272, -100, 'Store Notes Add', 'AC_STORE_NOTES_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_ADD', 0),
  (-1084610141, -100, 'Store Notes Edit', 'AC_STORE_NOTES_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_EDIT', 0),
  (-263948632, -100, 'Store Notes Group Add', 'AC_STORE_NOTES_GROUP_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_GROUP_ADD', 0),
  (407646403, -100, 'Store Notes Group Edit', 'AC_STORE_NOTES_GROUP_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_GROUP_EDIT', 0),
  (1279388925, -100, 'Store Notes Group Remove', 'AC_STORE_NOTES_GROUP_REMOVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_GROUP_REMOVE', 0),
  (1739927005, -100, 'Store Notes Remove', 'AC_STORE_NOTES_REMOVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_REMOVE', 0),
  (-1658398522, -100, 'Transaction Payment Option Card On File CNP', 'AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP', 0),
  (79746530, -100, 'Transaction Payment Option Card On File Retail', 'AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL', 0),
  (-41680302, -100, 'Transaction Payment Option Credit CNP', 'AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP', 0),
  (453978107, -100, 'Transaction Tab Notes Add', 'AC_TRANSACTION_TAB_NOTES_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_TAB_NOTES_ADD', 0),
  (1189049963, -100, 'Transaction Tab Notes View', 'AC_TRANSACTION_TAB_NOTES_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_TAB_NOTES_VIEW', 0),
  (-1176387774, -100, 'Transaction View Cost And Profit', 'AC_TRANSACTION_VIEW_COST_AND_PROFIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_VIEW_COST_AND_PROFIT', 0),
  (-1212842012, -100, 'View User Information Basic', 'AC_VIEW_USER_INFORMATION_BASIC', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_BASIC', 0),
  (295609076, -100, 'View User Information Basic For Others', 'AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS', 0),
  (1619535692, -100, 'View User Information Sensitive', 'AC_VIEW_USER_INFORMATION_SENSITIVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_SENSITIVE', 0),
  (345557644, -100, 'View User Information Sensitive For Others', 'AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 0),
  (-819800973, -100, 'Wholesale Invoice Unlock Verified', 'AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED', 0),
  (1777289123, -100, 'Wholesale Invoice View Ordered', 'AC_WHOLESALE_INVOICE_VIEW_ORDERED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_VIEW_ORDERED', 0),
  (-1993156403, -100, 'Wholesale Invoice View Pending', 'AC_WHOLESALE_INVOICE_VIEW_PENDING', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_VIEW_PENDING', 0),
  (327661106, -100, 'Wholesale Invoice View Verified', 'AC_WHOLESALE_INVOICE_VIEW_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_VIEW_VERIFIED', 0);
INSERT INTO accessfunctions (id, accessFunctionGroupId, name, systemName, description, displayOrder) VALUES
  (1, -100, 'Basic Functions', 'Basic Functions', 'Checked by MainFunctionsTS, MiscFunctions.', 0),
  (2, -100, 'Note to Admin User', 'Note to Admin User', 'Checked by MiscFunctions.', 0),
  (3, -100, 'Find Item at the Register', 'Find Item at the Register', 'Checked by MainFunctionsTS.', 0),
  (4, -100, 'Punchcards Date Range', 'Punchcards Date Range', 'Checked by DialogPunchcards.', 0),
  (5, -100, 'Print Labels', 'Print Labels', 'Checked by MiscFunctions.', 0),
  (6, -100, 'Print Custom Labels', 'Print Custom Labels', 'Checked by MiscFunctions.', 0),
  (7, -100, 'Customer Discount Amount', 'Customer Discount Amount', 'Checked by MainFunctionsTS.', 0),
  (8, -100, 'Configure Notifications', 'Configure Notifications', 'Checked by MiscFunctions.', 0),
  (9, -100, 'ID Checker Find Account', 'ID Checker Find Account', 'Checked by DialogIDChecker.', 0),
  (10, -100, 'ID Checker Key In Birthday', 'ID Checker Key In Birthday', 'Checked by DialogIDChecker.', 0),
  (11, -100, 'Key In Card Without Address or Card Code', 'Key In Card Without Address or Card Code', 'Checked by DialogKeyInCreditCard.', 0),
  (12, -100, 'Change Last 4 of a Card Payment', 'Change Last 4 of a Card Payment', 'Checked by DialogTransactionViewer.', 0),
  (13, -100, 'Tax Exempt Shipping State Override', 'Tax Exempt Shipping State Override', 'Checked by DialogTaxExemptOrganizationForTransaction.', 0),
  (14, -100, 'Comp Employee', 'Comp Employee', 'Checked by DialogAccountInformation, DialogAddPayment.', 0),
  (15, -100, 'Comp Store', 'Comp Store', 'Checked by DialogAddPayment, DialogTransactions.', 0),
  (16, -100, 'Drawer Close Cash Sales Not Moved to Safe', 'Drawer Close Cash Sales Not Moved to Safe', 'Checked by DialogDrawerClose, DialogDrawerCloseOriginal.', 0),
  (17, -100, 'Account Hold Over Limit', 'Account Hold Over Limit', 'Checked by DialogAddPayment.', 0),
  (18, -100, 'Card Payment Below Minimum', 'Card Payment Below Minimum', 'Checked by DialogAddPayment.', 0),
  (19, -100, 'Expired Gift Card Override', 'Expired Gift Card Override', 'Checked by DialogSwipeGiftCard.', 0),
  (20, -100, 'Negative Virtual Gift Card Balance Override', 'Negative Virtual Gift Card Balance Override', 'Checked by DialogAddPayment.', 0),
  (21, -100, 'Add Item Without Scanning Its Barcode', 'Add Item Without Scanning Its Barcode', 'Checked by MainFunctionsTS.', 0),
  (23, -100, 'Add Unpaid Account Items to Transaction', 'Add Unpaid Account Items to Transaction', 'Checked by MainFunctionsTS.', 0),
  (24, -100, 'Cancel Transaction', 'Cancel Transaction', 'Checked by MainFunctionsTS.', 0),
  (25, -100, 'Set Hookah Builder', 'Set Hookah Builder', 'Checked by MainFunctionsTS.', 0),
  (26, -100, 'Set Humidor Sales Person', 'Set Humidor Sales Person', 'Checked by MainFunctionsTS.', 0),
  (27, -100, 'Change Payment Type', 'Change Payment Type', 'Checked by DialogTransactionViewer.', 0),
  (28, -100, 'Change Sales Person', 'Change Sales Person', 'Checked by HBTableTransactionItem, HBTableTransactionItemUpdated, MainFunctionsTS.', 0),
  (29, -100, 'Override Transaction Completion', 'Override Transaction Completion', 'Checked by MainFunctionsTS.', 0),
  (30, -100, 'Delete Transactions and Change to Store Comp', 'Delete Transactions and Change to Store Comp', 'Checked by DialogTransactions.', 0),
  (31, -100, 'Add Discount', 'Add Discount', 'Checked by MainFunctionsTS.', 0),
  (32, -100, 'Apply Manual Flat Discount', 'Apply Manual Flat Discount', 'Checked by MainFunctionsTS.', 0),
  (33, -100, 'Discount Over Limit Override', 'Discount Over Limit Override', 'Checked by DialogDiscount.', 0),
  (34, -100, 'Item Max Discount Override', 'Item Max Discount Override', 'Checked by MainFunctionsTS.', 0),
  (36, -100, 'Register', 'Register', 'Checked by BarcodeFactory, DialogLoyaltyCreditProgramMain, DialogOnlineStoreMaintenanceTool, DialogStationsWithHeartbeat, MainFunctionsTS, MiscFunctions.', 0),
  (37, -100, 'Tab Details and Notes', 'Tab Details and Notes', 'Checked by DialogFloorplan, MainFunctionsTS.', 0),
  (38, -100, 'Delete Tab', 'Delete Tab', 'Checked by MainFunctionsTS.', 0),
  (39, -100, 'Open Tab', 'Open Tab', 'Checked by DialogFloorplan, MainFunctionsTS.', 0),
  (40, -100, 'Print Tab and Packing List', 'Print Tab and Packing List', 'Checked by DialogTransactionViewer, MainFunctionsTS.', 0),
  (41, -100, 'Print All Tabs', 'Print All Tabs', 'Checked by MainFunctionsTS.', 0),
  (42, -100, 'Save Tab and Change Tab Owner', 'Save Tab and Change Tab Owner', 'Checked by MainFunctionsTS.', 0),
  (43, -100, 'Transactions Date Range', 'Transactions Date Range', 'Checked by DialogTransactions.', 0),
  (44, -100, 'Void Transaction', 'Void Transaction', 'Checked by DialogTransactionViewer.', 0),
  (49, -100, 'Return Item That Is Not Resellable', 'Return Item That Is Not Resellable', 'Checked by DialogLayawayReasons, DialogRefundReasons.', 0),
  (51, -100, 'Surveys', 'Surveys', 'Checked by MainFunctionsTS.', 0),
  (52, -100, 'Add Employee', 'Add Employee', 'Checked by DialogSolvitorBAEDistributorSetup, DialogUsers.', 0),
  (53, -100, 'Change Own Password', 'Change Own Password', 'Checked by DialogAccountInformation.', 0),
  (55, -100, 'Discount Limit and Reason Lengths', 'Discount Limit and Reason Lengths', 'Checked by DialogAccountInformation.', 0),
  (56, -100, 'Add Account Discount', 'Add Account Discount', 'Checked by DialogAccountInformation.', 0),
  (57, -100, 'Change Account Discount', 'Change Account Discount', 'Checked by DialogAccountInformation.', 0),
  (58, -100, 'Remove Account Discount', 'Remove Account Discount', 'Checked by DialogAccountInformation.', 0),
  (59, -100, 'Account Level', 'Account Level', 'Checked by DialogAccountInformation.', 0),
  (60, -100, 'Account Active', 'Account Active', 'Checked by DialogAccountInformation.', 0),
  (61, -100, 'Customer Discounts Over Item Maximum', 'Customer Discounts Over Item Maximum', 'Checked by DialogAccountInformation.', 0),
  (62, -100, 'Notify on Arrival', 'Notify on Arrival', 'Checked by DialogAccountInformation.', 0),
  (63, -100, 'Comp Limit', 'Comp Limit', 'Checked by DialogAccountInformation.', 0),
  (64, -100, 'Account on Hold Limit', 'Account on Hold Limit', 'Checked by DialogAccountInformation.', 0),
  (65, -100, 'Pay Rate', 'Pay Rate', 'Checked by DialogAccountInformation.', 0),
  (66, -100, 'Employee Access Level', 'Employee Access Level', 'Checked by DialogAccountInformation.', 0),
  (67, -100, 'Change Others'' Passwords', 'Change Others'' Passwords', 'Checked by DialogAccountInformation.', 0),
  (68, -100, 'Active Employee', 'Active Employee', 'Checked by DialogAccountInformation.', 0),
  (69, -100, 'Exclude From Credit', 'Exclude From Credit', 'Checked by DialogAccountInformation.', 0),
  (70, -100, 'Send Reports', 'Send Reports', 'Checked by DialogAccountInformation.', 0),
  (71, -100, 'View Access Level', 'View Access Level', 'Checked by DialogAccountInformation.', 0),
  (72, -100, 'View Comp Limit', 'View Comp Limit', 'Checked by DialogAccountInformation.', 0),
  (73, -100, 'View Payroll Information', 'View Payroll Information', 'Checked by DialogAccountInformation.', 0),
  (74, -100, 'Item Minimum Purchasing Age', 'Item Minimum Purchasing Age', 'Checked by DialogItemDetails.', 0),
  (75, -100, 'Report Damaged Item', 'Report Damaged Item', 'Checked by MiscFunctions.', 0),
  (76, -100, 'Delete Item', 'Delete Item', 'Checked by DialogItemDetails.', 0),
  (77, -100, 'Closing Checklist', 'Closing Checklist', 'Checked by ChecklistUtil.', 0),
  (79, -100, 'Clock In and Out Override', 'Clock In and Out Override', 'Checked by DialogClockInOut.', 0),
  (80, -100, 'View Quantity on Hand', 'View Quantity on Hand', 'Checked by DialogFindItem, DialogItemDetails, PanelFindItemOLD, PanelFindItemUpdated.', 0),
  (81, -100, 'Employee Hours of All Employees', 'Employee Hours of All Employees', 'Checked by DialogEmployeeHours.', 0),
  (82, -100, 'Open Cash Drawer', 'Open Cash Drawer', 'Checked by MiscFunctions.', 0),
  (83, -100, 'Drawer Close Cash Difference', 'Drawer Close Cash Difference', 'Checked by DialogDrawerClose, DialogDrawerCloseOriginal.', 0),
  (85, -100, 'Print One Time Access Codes', 'Print One Time Access Codes', 'Checked by SystemAccess.', 0),
  (88, -100, 'Customer Stats', 'Customer Stats', 'Checked by DialogSmokeList.', 0),
  (89, -100, 'Transfers Date Range', 'Transfers Date Range', 'Checked by DialogTransfers.', 0),
  (94, -100, 'Create New Item', 'Create New Item', 'Checked by DialogFindItem, DialogItemCreatorMain, DialogItemDetails, MiscFunctions, PanelFindItemOLD, PanelFindItemUpdated.', 0),
  (96, -100, 'Adjust Quantity on Hand', 'Adjust Quantity on Hand', 'Checked by DialogItemDetails, DialogItemSkuInventory.', 0),
  (97, -100, 'Item Active', 'Item Active', 'Checked by DialogItemDetails.', 0),
  (98, -100, 'Item Eligible for Rewards', 'Item Eligible for Rewards', 'Checked by DialogItemDetails.', 0),
  (99, -100, 'Edit Item Details', 'Edit Item Details', 'Checked by DialogItemDetails.', 0),
  (100, -100, 'Edit Item Name and Brand', 'Edit Item Name and Brand', 'Checked by DialogItemDetails.', 0),
  (101, -100, 'Edit Item Notes', 'Edit Item Notes', 'Checked by DialogItemDetails.', 0),
  (102, -100, 'Edit Item Search Terms', 'Edit Item Search Terms', 'Checked by DialogItemDetails.', 0),
  (103, -100, 'Edit Item Product Type', 'Edit Item Product Type', 'Checked by DialogItemDetails.', 0),
  (104, -100, 'Item Label Auto Printing', 'Item Label Auto Printing', 'Checked by DialogItemDetails.', 0),
  (105, -100, 'Add Item Sku', 'Add Item Sku', 'Checked by DialogItemDetails.', 0),
  (106, -100, 'Edit Item Sku', 'Edit Item Sku', 'Checked by DialogItemDetails.', 0),
  (107, -100, 'Remove Item Sku', 'Remove Item Sku', 'Checked by DialogItemDetails.', 0),
  (108, -100, 'Save Item', 'Save Item', 'Checked by DialogItemDetails, DialogItemDetailsOnlineStore.', 0),
  (109, -100, 'View Item Skus', 'View Item Skus', 'Checked by DialogItemDetails.', 0),
  (112, -100, 'Modify Existing Coupon', 'Modify Existing Coupon', 'Checked by MiscFunctions.', 0),
  (113, -100, 'Create New Purchase Order', 'Create New Purchase Order', 'Checked by MiscFunctions.', 0),
  (114, -100, 'Purchase Orders View Received', 'Purchase Orders View Received', 'Checked by DialogInventoryPurchaseOrderViewer, DialogReportItemPurchaseOrdersAndInvoices.', 0),
  (115, -100, 'Purchase Orders View Returned', 'Purchase Orders View Returned', 'Checked by DialogInventoryPurchaseOrderViewer, DialogReportItemPurchaseOrdersAndInvoices.', 0),
  (116, -100, 'Purchase Orders View Verified', 'Purchase Orders View Verified', 'Checked by DialogInventoryPurchaseOrderViewer, DialogReportItemPurchaseOrdersAndInvoices.', 0),
  (119, -100, 'Dashboard Transaction Management', 'Dashboard Transaction Management', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend.', 0),
  (120, -100, 'Dashboard DDRP Status', 'Dashboard DDRP Status', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend.', 0),
  (121, -100, 'Dashboard Ordering', 'Dashboard Ordering', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend.', 0),
  (122, -100, 'Dashboard Inventory Management', 'Dashboard Inventory Management', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend.', 0),
  (123, -100, 'Dashboard Hookah Flavors', 'Dashboard Hookah Flavors', 'Checked by DialogAdminTools.', 0),
  (124, -100, 'Dashboard Account Management', 'Dashboard Account Management', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend.', 0),
  (125, -100, 'Dashboard Coupons and Rewards', 'Dashboard Coupons and Rewards', 'Checked by DialogAdminTools.', 0),
  (126, -100, 'Dashboard Employee Management', 'Dashboard Employee Management', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend, DialogSolvitorBAEDistributorSetup.', 0),
  (127, -100, 'Dashboard Sales Performance', 'Dashboard Sales Performance', 'Checked by DialogAdminTools.', 0),
  (128, -100, 'Dashboard Setup', 'Dashboard Setup', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend.', 0),
  (129, -100, 'Dashboard Tax', 'Dashboard Tax', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend.', 0),
  (130, -100, 'Dashboard Item Management', 'Dashboard Item Management', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend, DialogSolvitorBAEDistributorSetup.', 0),
  (132, -100, 'Dashboard File Management', 'Dashboard File Management', 'Checked by DialogAdminTools, DialogSolvitorBAEDistributorBackend, DialogSolvitorBAEDistributorSetup.', 0),
  (133, -100, 'Dashboard Reporting', 'Dashboard Reporting', 'Checked by DialogAdminTools.', 0),
  (134, -100, 'Create Wholesale Invoice', 'Create Wholesale Invoice', 'Checked by DialogWholesaleInventoryInvoiceViewer, DialogWholesaleModuleMain.', 0),
  (136, -100, 'Bank Total', 'Bank Total', 'Checked by MiscFunctions.', 0),
  (137, -100, 'Adjust Gift Card', 'Adjust Gift Card', 'Checked by DialogGiftCertificateId.', 0),
  (139, -100, 'Salary Hours Find Employee', 'Salary Hours Find Employee', 'Checked by DialogSalaryHours.', 0),
  (140, -100, 'Export Report for Brand and Company', 'Export Report for Brand and Company', 'Checked by MiscFunctions.', 0),
  (142, -100, 'Single User Mode', 'Single User Mode', 'Checked by MiscFunctions.', 0),
  (143, -100, 'User Report Sensitive Information', 'User Report Sensitive Information', 'Checked by DialogUserReport.', 0);
INSERT INTO accessfunctions (id, accessFunctionGroupId, name, systemName, description, displayOrder) VALUES
  (1663363845, -100, 'About', 'DialogAbout', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogAbout', 0),
  (957274382, -100, 'Access Function Edit', 'DialogAccessFunctionEdit', 'com.solvitor.smoke.pos.gui.dialogs.user.access.setup.DialogAccessFunctionEdit', 0),
  (-1386491240, -100, 'Access Functions Auto Provide Admin Override', 'DialogAccessFunctionsAutoProvideAdminOverride', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessFunctionsAutoProvideAdminOverride', 0),
  (1701571457, -100, 'Access Functions Defaults', 'DialogAccessFunctionsDefaults', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessFunctionsDefaults', 0),
  (-394787126, -100, 'Access Functions For Window', 'DialogAccessFunctionsForWindow', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessFunctionsForWindow', 0),
  (1234970425, -100, 'Access Functions Overwrite Or Append', 'DialogAccessFunctionsOverwriteOrAppend', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessFunctionsOverwriteOrAppend', 0),
  (724174953, -100, 'Access Group And Function Editor', 'DialogAccessGroupAndFunctionEditor', 'com.solvitor.smoke.pos.gui.dialogs.user.access.setup.DialogAccessGroupAndFunctionEditor', 0),
  (-228990473, -100, 'Access Level Selector', 'DialogAccessLevelSelector', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessLevelSelector', 0),
  (1947564943, 0, 'Access Levels Failure', 'DialogAccessLevelsFailure', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessLevelsFailure', 0),
  (-1220095139, -100, 'Access Request Lookup', 'DialogAccessRequestLookup', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessRequestLookup', 0),
  (-328928048, -100, 'Access Requests', 'DialogAccessRequests', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessRequests', 0),
  (454003845, -100, 'Account Communication Preferences Employee Consent', 'DialogAccountCommunicationPreferencesEmployeeConsent', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountCommunicationPreferencesEmployeeConsent', 0),
  (-1302316844, -100, 'Account Create PIN', 'DialogAccountCreatePIN', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogAccountCreatePIN', 0),
  (33197920, -100, 'Account Credit Cards On File', 'DialogAccountCreditCardsOnFile', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogAccountCreditCardsOnFile', 0),
  (-1234720725, -100, 'Account Finder', 'DialogAccountFinder', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinder', 0),
  (-1465117188, -100, 'Account Finder OLD', 'DialogAccountFinderOLD', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderOLD', 0),
  (-1465113298, -100, 'Account Finder SMS', 'DialogAccountFinderSMS', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS', 0),
  (2452340, -100, 'Account Finder SMS Subscribe Tool', 'DialogAccountFinderSMSSubscribeTool', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMSSubscribeTool', 0),
  (-1112290754, -100, 'Account Finder SMS Subscribe Tool Consent For SMS From Customer', 'DialogAccountFinderSMSSubscribeToolConsentForSMSFromCustomer', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMSSubscribeToolConsentForSMSFromCustomer', 0),
  (996042918, -100, 'Account Get Opted In', 'DialogAccountGetOptedIn', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogAccountGetOptedIn', 0),
  (1979453064, -100, 'Account Important Dates', 'DialogAccountImportantDates', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountImportantDates', 0),
  (786333767, -100, 'Account Information', 'DialogAccountInformation', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation', 0),
  (-698319500, -100, 'Account Information Customer Interface', 'DialogAccountInformationCustomerInterface', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogAccountInformationCustomerInterface', 0),
  (-590929125, -100, 'Account Items', 'DialogAccountItems', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountItems', 0),
  (-97394722, -100, 'Account Level Selector', 'DialogAccountLevelSelector', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogAccountLevelSelector', 0),
  (-1057367681, -100, 'Account Lookup', 'DialogAccountLookup', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogAccountLookup', 0),
  (1643606782, -100, 'Account Main', 'DialogAccountMain', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogAccountMain', 0),
  (587425883, -100, 'Account Query Tool', 'DialogAccountQueryTool', 'com.solvitor.modules.smsModule.gui.DialogAccountQueryTool', 0),
  (-78031127, -100, 'Account Query Tool Search Accounts', 'DialogAccountQueryToolSearchAccounts', 'com.solvitor.modules.smsModule.gui.DialogAccountQueryToolSearchAccounts', 0),
  (-894794439, -100, 'Account Report', 'DialogAccountReport', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogAccountReport', 0),
  (-1386685784, -100, 'Account Unpaid Items Viewer', 'DialogAccountUnpaidItemsViewer', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountUnpaidItemsViewer', 0),
  (1224231627, -100, 'Accounts With Account Level', 'DialogAccountsWithAccountLevel', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountsWithAccountLevel', 0),
  (-1873387686, -100, 'Accounts With Membership Level', 'DialogAccountsWithMembershipLevel', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountsWithMembershipLevel', 0),
  (-858885703, -100, 'Add Credit Card Descriptions', 'DialogAddCreditCardDescriptions', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddCreditCardDescriptions', 0),
  (-857300557, -100, 'Add HB Payment', 'DialogAddHBPayment', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogAddHBPayment', 0),
  (-129135273, -100, 'Add Important Date', 'DialogAddImportantDate', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAddImportantDate', 0),
  (-1771031143, -100, 'Add Instagram', 'DialogAddInstagram', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogAddInstagram', 0),
  (810757547, -100, 'Add Note', 'DialogAddNote', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddNote', 0),
  (-238834259, -100, 'Add Payment', 'DialogAddPayment', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPayment', 0),
  (1572385244, -100, 'Add Payment Manual Credit Card', 'DialogAddPaymentManualCreditCard', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPaymentManualCreditCard', 0),
  (306603363, -100, 'Add Payment Other', 'DialogAddPaymentOther', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPaymentOther', 0),
  (-785137602, -100, 'Add Payment Round Up Apply To Virtual Gift Card', 'DialogAddPaymentRoundUpApplyToVirtualGiftCard', 'com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway.DialogAddPaymentRoundUpApplyToVirtualGiftCard', 0),
  (-1082115630, -100, 'Add Payment Round Up Apply To Virtual Gift Card Updated With Panels', 'DialogAddPaymentRoundUpApplyToVirtualGiftCardUpdatedWithPanels', 'com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway.DialogAddPaymentRoundUpApplyToVirtualGiftCardUpdatedWithPanels', 0),
  (811820396, -100, 'Address', 'DialogAddress', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddress', 0),
  (-737622648, -100, 'Address Select', 'DialogAddressSelect', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddressSelect', 0),
  (1678893485, 0, 'Admin Password Request', 'DialogAdminPasswordRequest', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAdminPasswordRequest', 0),
  (-682577068, -100, 'Admin Tools', 'DialogAdminTools', 'com.solvitor.smoke.pos.aaaMainMethods.DialogAdminTools', 0),
  (-744002944, -100, 'Admin Tools Beta Program', 'DialogAdminToolsBetaProgram', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogAdminToolsBetaProgram', 0),
  (-878854693, -100, 'Admin Tools Support', 'DialogAdminToolsSupport', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogAdminToolsSupport', 0),
  (587052392, -100, 'Ambiguous Interval Selector', 'DialogAmbiguousIntervalSelector', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogAmbiguousIntervalSelector', 0),
  (1882178011, -100, 'Ambiguous Interval Viewer', 'DialogAmbiguousIntervalViewer', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogAmbiguousIntervalViewer', 0),
  (1276870818, -100, 'Analytic Ordering Company Parameter Editor', 'DialogAnalyticOrderingCompanyParameterEditor', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingCompanyParameterEditor', 0),
  (1768067399, -100, 'Analytic Ordering Company Parameter Viewer', 'DialogAnalyticOrderingCompanyParameterViewer', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingCompanyParameterViewer', 0),
  (1275409470, -100, 'Analytic Ordering Company Parameters', 'DialogAnalyticOrderingCompanyParameters', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingCompanyParameters', 0),
  (-1076818894, -100, 'Analytic Ordering Desired Backstock Display Profile Editor', 'DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor', 0),
  (-585622313, -100, 'Analytic Ordering Desired Backstock Display Profile Viewer', 'DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer', 0),
  (352278465, -100, 'Analytic Ordering Item Sku', 'DialogAnalyticOrderingItemSku', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingItemSku', 0),
  (-1235190123, -100, 'Analytic Ordering Order Mode Editor', 'DialogAnalyticOrderingOrderModeEditor', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingOrderModeEditor', 0),
  (-1774948533, -100, 'Analytic Ordering Order Mode Settings', 'DialogAnalyticOrderingOrderModeSettings', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingOrderModeSettings', 0),
  (-743993542, -100, 'Analytic Ordering Order Mode Viewer', 'DialogAnalyticOrderingOrderModeViewer', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogAnalyticOrderingOrderModeViewer', 0),
  (-438160477, -100, 'Analytic Selling Assistant', 'DialogAnalyticSellingAssistant', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogAnalyticSellingAssistant', 0),
  (1358435192, -100, 'Analytic Selling Assistant Grouping Viewer', 'DialogAnalyticSellingAssistantGroupingViewer', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogAnalyticSellingAssistantGroupingViewer', 0),
  (-1080256309, -100, 'Analytic Selling Mode Editor', 'DialogAnalyticSellingModeEditor', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogAnalyticSellingModeEditor', 0),
  (-1342314891, -100, 'Analytic Selling Modes', 'DialogAnalyticSellingModes', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogAnalyticSellingModes', 0),
  (1769138961, -100, 'Area Codes', 'DialogAreaCodes', 'com.solvitor.modules.smsModule.gui.DialogAreaCodes', 0),
  (-858460890, -100, 'Arrival Notification Edit', 'DialogArrivalNotificationEdit', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogArrivalNotificationEdit', 0),
  (1831076372, -100, 'Backorders', 'DialogBackorders', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogBackorders', 0),
  (-1577772036, -100, 'Backup Viewer', 'DialogBackupViewer', 'com.solvitor.modules.backupModule.DialogBackupViewer', 0),
  (1682730741, -100, 'Barcode Import Tool', 'DialogBarcodeImportTool', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogBarcodeImportTool', 0),
  (2112303282, -100, 'Barcode Input', 'DialogBarcodeInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogBarcodeInput', 0),
  (-647380972, -100, 'Barcode Lookup Item Completer', 'DialogBarcodeLookupItemCompleter', 'com.solvitor.modules.moduleBarcodeLookup.gui.DialogBarcodeLookupItemCompleter', 0),
  (-1209762649, -100, 'Barcode Lookup Item Creator', 'DialogBarcodeLookupItemCreator', 'com.solvitor.modules.moduleBarcodeLookup.gui.DialogBarcodeLookupItemCreator', 0),
  (1424127530, -100, 'Barcode Viewer', 'DialogBarcodeViewer', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogBarcodeViewer', 0),
  (1872858867, -100, 'Batch Clear Tool', 'DialogBatchClearTool', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogBatchClearTool', 0),
  (789671780, -100, 'Batch Viewer', 'DialogBatchViewer', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogBatchViewer', 0),
  (677068714, -100, 'Billing Schedule', 'DialogBillingSchedule', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogBillingSchedule', 0),
  (-485706231, -100, 'Billing Schedules', 'DialogBillingSchedules', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogBillingSchedules', 0),
  (884883531, -100, 'Birth Date Entries', 'DialogBirthDateEntries', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogBirthDateEntries', 0),
  (601021125, -100, 'Birthday Input', 'DialogBirthdayInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogBirthdayInput', 0),
  (1108041129, -100, 'Brand Edit', 'DialogBrandEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandEdit', 0),
  (-1834879838, -100, 'Brand Management', 'DialogBrandManagement', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandManagement', 0),
  (-1535658314, -100, 'Brand Management Active Items For Brand', 'DialogBrandManagementActiveItemsForBrand', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandManagementActiveItemsForBrand', 0),
  (77445339, -100, 'Brand Select', 'DialogBrandSelect', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect', 0),
  (199500640, -100, 'Brand Select Updated', 'DialogBrandSelectUpdated', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelectUpdated', 0),
  (851284968, -100, 'Brands For Company', 'DialogBrandsForCompany', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandsForCompany', 0),
  (-1845638904, -100, 'Build Order', 'DialogBuildOrder', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogBuildOrder', 0),
  (9423655, -100, 'CRM Mass Email Sender', 'DialogCRMMassEmailSender', 'com.solvitor.hellasbae.crm.gui.DialogCRMMassEmailSender', 0),
  (1580057630, -100, 'Calculate Inventory', 'DialogCalculateInventory', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCalculateInventory', 0),
  (940437609, -100, 'Capture Name', 'DialogCaptureName', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogCaptureName', 0),
  (436138002, -100, 'Capture Name Updated', 'DialogCaptureNameUpdated', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogCaptureNameUpdated', 0),
  (-1293330463, -100, 'Check Internet', 'DialogCheckInternet', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogCheckInternet', 0),
  (-1685891288, -100, 'Check List History Viewer', 'DialogCheckListHistoryViewer', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogCheckListHistoryViewer', 0),
  (-1867020523, -100, 'Checklists', 'DialogChecklists', 'com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogChecklists', 0),
  (-1926214030, -100, 'Checklists Edit Item', 'DialogChecklistsEditItem', 'com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogChecklistsEditItem', 0),
  (-1927189670, -100, 'Choose Discount Type', 'DialogChooseDiscountType', 'com.solvitor.smoke.pos.gui.dialogs.transaction.discount.DialogChooseDiscountType', 0),
  (574734008, -100, 'Cigar Details', 'DialogCigarDetails', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogCigarDetails', 0),
  (-794896101, -100, 'Cigar Details Search By Name Or Barcode', 'DialogCigarDetailsSearchByNameOrBarcode', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogCigarDetailsSearchByNameOrBarcode', 0),
  (-290878461, -100, 'Clock In Out', 'DialogClockInOut', 'com.solvitor.modules.payrollModule.gui.DialogClockInOut', 0),
  (-488991749, -100, 'Clocked In Employees', 'DialogClockedInEmployees', 'com.solvitor.modules.payrollModule.gui.DialogClockedInEmployees', 0),
  (2067861789, -100, 'Commission Edit', 'DialogCommissionEdit', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCommissionEdit', 0),
  (1138245910, -100, 'Commission Management', 'DialogCommissionManagement', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCommissionManagement', 0),
  (-972841237, -100, 'Commission View Matching Items', 'DialogCommissionViewMatchingItems', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCommissionViewMatchingItems', 0),
  (606510143, -100, 'Companies Backorders', 'DialogCompaniesBackorders', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCompaniesBackorders', 0),
  (268821919, -100, 'Company Edit', 'DialogCompanyEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyEdit', 0),
  (-1147655144, -100, 'Company Management', 'DialogCompanyManagement', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement', 0),
  (-67206127, -100, 'Company Pricing', 'DialogCompanyPricing', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCompanyPricing', 0),
  (304936379, -100, 'Company Pricing Edit', 'DialogCompanyPricingEdit', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogCompanyPricingEdit', 0),
  (1013136265, -100, 'Company Report', 'DialogCompanyReport', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogCompanyReport', 0),
  (1230094668, -100, 'Consumable Inventory Setup', 'DialogConsumableInventorySetup', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumableInventorySetup', 0),
  (-84886552, -100, 'Consumables', 'DialogConsumables', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumables', 0),
  (1665857274, -100, 'Consumables Add New Item', 'DialogConsumablesAddNewItem', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumablesAddNewItem', 0),
  (57934857, -100, 'Consumables Do Inventory', 'DialogConsumablesDoInventory', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumablesDoInventory', 0),
  (-599754315, -100, 'Consumables Due Today', 'DialogConsumablesDueToday', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumablesDueToday', 0),
  (1502962890, -100, 'Contact Importer', 'DialogContactImporter', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogContactImporter', 0),
  (-1951201947, -100, 'Cost Change', 'DialogCostChange', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogCostChange', 0),
  (-403263867, -100, 'Cost Of Items Sold For Range And Product Types', 'DialogCostOfItemsSoldForRangeAndProductTypes', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogCostOfItemsSoldForRangeAndProductTypes', 0),
  (-631137460, -100, 'Cost Retail Name Notes Input', 'DialogCostRetailNameNotesInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogCostRetailNameNotesInput', 0),
  (-1377623794, -100, 'Country', 'DialogCountry', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogCountry', 0),
  (-699347912, -100, 'Country Edit', 'DialogCountryEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogCountryEdit', 0),
  (-1954587971, -100, 'Coupon Add Edit', 'DialogCouponAddEdit', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponAddEdit', 0),
  (-1816186784, -100, 'Coupon Apply', 'DialogCouponApply', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponApply', 0),
  (-330602124, -100, 'Coupon Finder', 'DialogCouponFinder', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponFinder', 0),
  (1986915186, -100, 'Coupon For Account', 'DialogCouponForAccount', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponForAccount', 0),
  (825765014, -100, 'Coupon Word List', 'DialogCouponWordList', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponWordList', 0),
  (-312030146, -100, 'Create Member', 'DialogCreateMember', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogCreateMember', 0),
  (226194417, -100, 'Create Member SMo KE', 'DialogCreateMemberSMoKE', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogCreateMemberSMoKE', 0),
  (1499161556, -100, 'Credit Card Batch Compare Tool', 'DialogCreditCardBatchCompareTool', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardBatchCompareTool', 0),
  (1094231445, -100, 'Credit Card Batches Not Linked', 'DialogCreditCardBatchesNotLinked', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardBatchesNotLinked', 0),
  (-999624707, -100, 'Credit Card Contact Information', 'DialogCreditCardContactInformation', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardContactInformation', 0),
  (221519398, -100, 'Credit Card Contact Information Legacy', 'DialogCreditCardContactInformationLegacy', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardContactInformationLegacy', 0),
  (335356524, -100, 'Credit Card Devices', 'DialogCreditCardDevices', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.device.DialogCreditCardDevices', 0),
  (-1028804871, -100, 'Credit Card Devices Editor', 'DialogCreditCardDevicesEditor', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.device.DialogCreditCardDevicesEditor', 0),
  (-872677048, -100, 'Credit Card Payment Compare Tool', 'DialogCreditCardPaymentCompareTool', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardPaymentCompareTool', 0),
  (761436581, -100, 'Credit Card Payment Compare Tool Declines', 'DialogCreditCardPaymentCompareToolDeclines', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardPaymentCompareToolDeclines', 0),
  (-1044957763, -100, 'Credit Card Payment Compare Tool For Transaction', 'DialogCreditCardPaymentCompareToolForTransaction', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardPaymentCompareToolForTransaction', 0),
  (1015925156, -100, 'Credit Card Processor Settings', 'DialogCreditCardProcessorSettings', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings.DialogCreditCardProcessorSettings', 0),
  (37882929, -100, 'Credit Card Processor Settings Editor', 'DialogCreditCardProcessorSettingsEditor', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings.DialogCreditCardProcessorSettingsEditor', 0),
  (529079510, -100, 'Credit Card Processor Settings Viewer', 'DialogCreditCardProcessorSettingsViewer', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings.DialogCreditCardProcessorSettingsViewer', 0),
  (1105955432, -100, 'Credit Card Statement Edit', 'DialogCreditCardStatementEdit', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogCreditCardStatementEdit', 0),
  (-1837519120, -100, 'Credit Card Statement Viewer', 'DialogCreditCardStatementViewer', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogCreditCardStatementViewer', 0),
  (2008700774, -100, 'Custom Rounding Profile Edit', 'DialogCustomRoundingProfileEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogCustomRoundingProfileEdit', 0),
  (-1882639250, -100, 'Custom Rounding Profile Viewer', 'DialogCustomRoundingProfileViewer', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogCustomRoundingProfileViewer', 0),
  (-1024539246, -100, 'DDRP Brands', 'DialogDDRPBrands', 'com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP.DialogDDRPBrands', 0),
  (-535990344, -100, 'DDRP Status', 'DialogDDRPStatus', 'com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP.DialogDDRPStatus', 0),
  (2109990828, -100, 'DDRP Status Wholesale Accounts', 'DialogDDRPStatusWholesaleAccounts', 'com.solvitor.smoke.pos.gui.dialogs.tools.drewEstateDDRP.DialogDDRPStatusWholesaleAccounts', 0),
  (1752963779, -100, 'DOW Selector', 'DialogDOWSelector', 'com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogDOWSelector', 0),
  (1595144845, -100, 'Damaged Item Editor', 'DialogDamagedItemEditor', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogDamagedItemEditor', 0),
  (-320901275, -100, 'Damaged Items Viewer', 'DialogDamagedItemsViewer', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogDamagedItemsViewer', 0),
  (1896867202, -100, 'Dev Support', 'DialogDevSupport', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogDevSupport', 0),
  (1163428616, -100, 'Digital Signature', 'DialogDigitalSignature', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignature', 0),
  (1542542638, -100, 'Digital Signature Custom Message', 'DialogDigitalSignatureCustomMessage', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignatureCustomMessage', 0),
  (888527561, -100, 'Discount', 'DialogDiscount', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDiscount', 0),
  (65444163, -100, 'Discount Flat Discount', 'DialogDiscountFlatDiscount', 'com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountFlatDiscount', 0),
  (673125178, -100, 'Discount Level Selector', 'DialogDiscountLevelSelector', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogDiscountLevelSelector', 0),
  (-1054323855, -100, 'Discounts Brand Buy X Get X', 'DialogDiscountsBrandBuyXGetX', 'com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountsBrandBuyXGetX', 0),
  (612421563, -100, 'Discounts Buy Specific Get Specific Cigars', 'DialogDiscountsBuySpecificGetSpecificCigars', 'com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountsBuySpecificGetSpecificCigars', 0),
  (-393237823, -100, 'Discounts Buy Specific Get Specific Same Cigars', 'DialogDiscountsBuySpecificGetSpecificSameCigars', 'com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountsBuySpecificGetSpecificSameCigars', 0),
  (-860556303, -100, 'Double Input', 'DialogDoubleInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput', 0),
  (1027551487, -100, 'Drawer Close', 'DialogDrawerClose', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerClose', 0),
  (1766240240, -100, 'Drawer Close Original', 'DialogDrawerCloseOriginal', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerCloseOriginal', 0),
  (-2027400207, -100, 'Drawer Close Viewer', 'DialogDrawerCloseViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerCloseViewer', 0),
  (-936323485, -100, 'Drawer Open', 'DialogDrawerOpen', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerOpen', 0),
  (1736007253, -100, 'Drawer Open Viewer', 'DialogDrawerOpenViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerOpenViewer', 0),
  (-861482755, -100, 'E Comm Site Editor', 'DialogECommSiteEditor', 'com.solvitor.modules.onlineStoreModule.gui.settings.DialogECommSiteEditor', 0),
  (758765315, -100, 'E Comm Sites', 'DialogECommSites', 'com.solvitor.modules.onlineStoreModule.gui.settings.DialogECommSites', 0),
  (-633746836, -100, 'Email Contact', 'DialogEmailContact', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailContact', 0),
  (-279156545, -100, 'Email HTML', 'DialogEmailHTML', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailHTML', 0),
  (1484493014, -100, 'Email Or Print', 'DialogEmailOrPrint', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint', 0),
  (979301001, -100, 'Email Transactions', 'DialogEmailTransactions', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailTransactions', 0),
  (-387059152, -100, 'Employee Discount Brand', 'DialogEmployeeDiscountBrand', 'com.solvitor.modules.payrollModule.gui.employeeDiscounts.DialogEmployeeDiscountBrand', 0),
  (-1813390518, -100, 'Employee Discount Item', 'DialogEmployeeDiscountItem', 'com.solvitor.modules.payrollModule.gui.employeeDiscounts.DialogEmployeeDiscountItem', 0),
  (-1231813454, -100, 'Employee Discount Product Type', 'DialogEmployeeDiscountProductType', 'com.solvitor.modules.payrollModule.gui.employeeDiscounts.DialogEmployeeDiscountProductType', 0),
  (-2033206151, -100, 'Employee Hours', 'DialogEmployeeHours', 'com.solvitor.modules.payrollModule.gui.DialogEmployeeHours', 0),
  (-755311530, -100, 'Employee Required Cigars', 'DialogEmployeeRequiredCigars', 'com.solvitor.smoke.pos.gui.dialogs.user.DialogEmployeeRequiredCigars', 0),
  (1634838350, -100, 'Employee Required Cigars Review', 'DialogEmployeeRequiredCigarsReview', 'com.solvitor.smoke.pos.gui.dialogs.user.DialogEmployeeRequiredCigarsReview', 0),
  (457364192, -100, 'Employee Required Cigars Select Cigar', 'DialogEmployeeRequiredCigarsSelectCigar', 'com.solvitor.smoke.pos.gui.dialogs.user.DialogEmployeeRequiredCigarsSelectCigar', 0),
  (1059286320, -100, 'Emv Reminder To Tap', 'DialogEmvReminderToTap', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogEmvReminderToTap', 0),
  (893435946, -100, 'Event Day', 'DialogEventDay', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogEventDay', 0),
  (-1497597037, -100, 'Expected Cash', 'DialogExpectedCash', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogExpectedCash', 0),
  (-435608653, -100, 'External Email Edit', 'DialogExternalEmailEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogExternalEmailEdit', 0),
  (21060148, -100, 'External Email How To Send Edit', 'DialogExternalEmailHowToSendEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogExternalEmailHowToSendEdit', 0),
  (-1481536724, -100, 'External Email Management', 'DialogExternalEmailManagement', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogExternalEmailManagement', 0),
  (-950219634, -100, 'FAQ', 'DialogFAQ', 'com.solvitor.smoke.pos.gui.dialogs.website.pages.DialogFAQ', 0),
  (-66537544, -100, 'FAQ Edit', 'DialogFAQEdit', 'com.solvitor.smoke.pos.gui.dialogs.website.pages.DialogFAQEdit', 0),
  (-2017611647, -100, 'Factory Selector', 'DialogFactorySelector', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogFactorySelector', 0),
  (-64174604, -100, 'Find Item', 'DialogFindItem', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem', 0),
  (184226989, -100, 'Floorplan', 'DialogFloorplan', 'com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan', 0),
  (2106080032, -100, 'Folder Edit', 'DialogFolderEdit', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogFolderEdit', 0),
  (1413843214, -100, 'Gain Access For Window', 'DialogGainAccessForWindow', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogGainAccessForWindow', 0),
  (-1590564251, -100, 'Get Credit Card Description', 'DialogGetCreditCardDescription', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGetCreditCardDescription', 0),
  (-1319624535, -100, 'Get Phone Number', 'DialogGetPhoneNumber', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogGetPhoneNumber', 0),
  (-1953090878, -100, 'Gift Card Input', 'DialogGiftCardInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogGiftCardInput', 0),
  (-199316918, -100, 'Gift Card Validator', 'DialogGiftCardValidator', 'com.solvitor.hellasbae.systemmanager.gui.DialogGiftCardValidator', 0),
  (-591219777, -100, 'Gift Certificate', 'DialogGiftCertificate', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificate', 0),
  (-1865013736, -100, 'Gift Certificate Find', 'DialogGiftCertificateFind', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificateFind', 0),
  (-1226520262, -100, 'Gift Certificate Id', 'DialogGiftCertificateId', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificateId', 0),
  (-1496633763, -100, 'Grammar Spell Check Module Status', 'DialogGrammarSpellCheckModuleStatus', 'com.solvitor.modules.moduleGrammarSpellCheck.gui.DialogGrammarSpellCheckModuleStatus', 0),
  (720132351, -100, 'Gratuity', 'DialogGratuity', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogGratuity', 0),
  (444211021, -100, 'Gui Menu Edit Product Type', 'DialogGuiMenuEditProductType', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogGuiMenuEditProductType', 0),
  (607024351, -100, 'HB Textfield Input', 'DialogHBTextfieldInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogHBTextfieldInput', 0),
  (1131945755, -100, 'HID Locator', 'DialogHIDLocator', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogHIDLocator', 0),
  (-2129880678, -100, 'Hookah Selection', 'DialogHookahSelection', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogHookahSelection', 0),
  (1735106581, -100, 'Hookah Selection SMo KE', 'DialogHookahSelectionSMoKE', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogHookahSelectionSMoKE', 0),
  (-1847312263, -100, 'Humidor Statistics', 'DialogHumidorStatistics', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogHumidorStatistics', 0),
  (1750607282, -100, 'ID Checker', 'DialogIDChecker', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogIDChecker', 0),
  (-389395663, -100, 'Identification Verification', 'DialogIdentificationVerification', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogIdentificationVerification', 0),
  (2146899540, -100, 'Identification Verification Management', 'DialogIdentificationVerificationManagement', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogIdentificationVerificationManagement', 0),
  (1704456414, -100, 'Image List Editor', 'DialogImageListEditor', 'com.solvitor.smoke.pos.gui.dialogs.website.pages.DialogImageListEditor', 0),
  (30315366, -100, 'Import Gift Cards', 'DialogImportGiftCards', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogImportGiftCards', 0),
  (-1215402452, -100, 'Importer Checklist', 'DialogImporterChecklist', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogImporterChecklist', 0),
  (-1558115791, -100, 'Importer Vendors', 'DialogImporterVendors', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogImporterVendors', 0),
  (-247910164, -100, 'Insert Drawer Transaction', 'DialogInsertDrawerTransaction', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogInsertDrawerTransaction', 0),
  (503239571, -100, 'Instagram Hash Tag Lists', 'DialogInstagramHashTagLists', 'com.solvitor.modules.instagramModule.gui.DialogInstagramHashTagLists', 0),
  (-355784701, -100, 'Instagram Main', 'DialogInstagramMain', 'com.solvitor.modules.instagramModule.gui.DialogInstagramMain', 0),
  (422542576, -100, 'Instagram Scheduled Posts', 'DialogInstagramScheduledPosts', 'com.solvitor.modules.instagramModule.gui.DialogInstagramScheduledPosts', 0),
  (-773122435, -100, 'Instagram Scheduled Posts Editor', 'DialogInstagramScheduledPostsEditor', 'com.solvitor.modules.instagramModule.gui.DialogInstagramScheduledPostsEditor', 0),
  (1861247347, -100, 'Instagram Setup', 'DialogInstagramSetup', 'com.solvitor.modules.instagramModule.gui.DialogInstagramSetup', 0),
  (1829716421, -100, 'Instagram View Accounts I Follow', 'DialogInstagramViewAccountsIFollow', 'com.solvitor.modules.instagramModule.gui.DialogInstagramViewAccountsIFollow', 0),
  (1619484340, -100, 'Integer Input', 'DialogIntegerInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput', 0),
  (2062056679, -100, 'Integer Input Large', 'DialogIntegerInputLarge', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogIntegerInputLarge', 0),
  (1269527976, -100, 'Inventory Export', 'DialogInventoryExport', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogInventoryExport', 0),
  (-1874506241, -100, 'Inventory External Source Import', 'DialogInventoryExternalSourceImport', 'com.solvitor.smoke.pos.gui.dialogs.initialSetup.DialogInventoryExternalSourceImport', 0),
  (-1358315232, -100, 'Inventory History', 'DialogInventoryHistory', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistory', 0),
  (810182900, -100, 'Inventory History Export', 'DialogInventoryHistoryExport', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryHistoryExport', 0),
  (1399175763, -100, 'Inventory Location Edit', 'DialogInventoryLocationEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogInventoryLocationEdit', 0),
  (733991298, -100, 'Inventory Location Edit Color Test', 'DialogInventoryLocationEditColorTest', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogInventoryLocationEditColorTest', 0),
  (-1068601774, -100, 'Inventory Location Item Locator Tool', 'DialogInventoryLocationItemLocatorTool', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogInventoryLocationItemLocatorTool', 0),
  (-1655235489, -100, 'Inventory Location Item Sku List', 'DialogInventoryLocationItemSkuList', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogInventoryLocationItemSkuList', 0),
  (1742307045, -100, 'Inventory Location Locator Tool', 'DialogInventoryLocationLocatorTool', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogInventoryLocationLocatorTool', 0),
  (1701396714, -100, 'Inventory Locations', 'DialogInventoryLocations', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogInventoryLocations', 0),
  (-2138128329, -100, 'Inventory Management', 'DialogInventoryManagement', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagement', 0),
  (-356787524, -100, 'Inventory Management Import', 'DialogInventoryManagementImport', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementImport', 0),
  (-1389363210, -100, 'Inventory Management Quick', 'DialogInventoryManagementQuick', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementQuick', 0),
  (216714755, -100, 'Inventory Management Quick Adjustment', 'DialogInventoryManagementQuickAdjustment', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementQuickAdjustment', 0),
  (-537011914, -100, 'Inventory Management View Incomplete Entries', 'DialogInventoryManagementViewIncompleteEntries', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryManagementViewIncompleteEntries', 0),
  (62649638, -100, 'Inventory Purchase Order Editor', 'DialogInventoryPurchaseOrderEditor', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor', 0),
  (1708281716, -100, 'Inventory Purchase Order Editor Discounter', 'DialogInventoryPurchaseOrderEditorDiscounter', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditorDiscounter', 0),
  (1377122583, -100, 'Inventory Purchase Order Payment Edit', 'DialogInventoryPurchaseOrderPaymentEdit', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderPaymentEdit', 0),
  (1056075231, -100, 'Inventory Purchase Order Payment Viewer', 'DialogInventoryPurchaseOrderPaymentViewer', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderPaymentViewer', 0),
  (553846219, -100, 'Inventory Purchase Order Viewer', 'DialogInventoryPurchaseOrderViewer', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderViewer', 0),
  (125816518, -100, 'Inventory Purchase Order Viewer Automatic Analytics', 'DialogInventoryPurchaseOrderViewerAutomaticAnalytics', 'com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering.DialogInventoryPurchaseOrderViewerAutomaticAnalytics', 0),
  (1869529521, -100, 'Inventory Return Editor', 'DialogInventoryReturnEditor', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryReturnEditor', 0),
  (-1704027529, -100, 'Inventory Select Brand', 'DialogInventorySelectBrand', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventorySelectBrand', 0),
  (1742050310, -100, 'Inventory Viewer', 'DialogInventoryViewer', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryViewer', 0),
  (-1202280273, -100, 'Invoice Payment Helper', 'DialogInvoicePaymentHelper', 'com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicePaymentHelper', 0),
  (604330775, -100, 'Invoice Viewer', 'DialogInvoiceViewer', 'com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoiceViewer', 0),
  (-1269626511, -100, 'Invoices And SMS Usage', 'DialogInvoicesAndSMSUsage', 'com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicesAndSMSUsage', 0),
  (1494986638, -100, 'Issue Report Add Note', 'DialogIssueReportAddNote', 'com.solvitor.hellasbae.issueReport.gui.DialogIssueReportAddNote', 0),
  (1473730703, -100, 'Issue Report Edit', 'DialogIssueReportEdit', 'com.solvitor.hellasbae.issueReport.gui.DialogIssueReportEdit', 0),
  (740285051, -100, 'Issue Report New', 'DialogIssueReportNew', 'com.solvitor.hellasbae.issueReport.gui.DialogIssueReportNew', 0),
  (-937776082, -100, 'Issue Reports', 'DialogIssueReports', 'com.solvitor.hellasbae.issueReport.gui.DialogIssueReports', 0),
  (851054575, -100, 'Item Average Cost', 'DialogItemAverageCost', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemAverageCost', 0),
  (-1595774870, -100, 'Item Creator Main', 'DialogItemCreatorMain', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemCreatorMain', 0),
  (1198452470, -100, 'Item Creator Item Generic', 'DialogItemCreator_ItemGeneric', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemCreator_ItemGeneric', 0),
  (1452360988, -100, 'Item Creator Item Generic Manually Set Retail', 'DialogItemCreator_ItemGenericManuallySetRetail', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemCreator_ItemGenericManuallySetRetail', 0),
  (-1165645831, -100, 'Item Creator Pipe Tobacco', 'DialogItemCreator_PipeTobacco', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemCreator_PipeTobacco', 0),
  (1801474343, -100, 'Item Details', 'DialogItemDetails', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails', 0),
  (-1758152986, -100, 'Item Details Gui Button', 'DialogItemDetailsGuiButton', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetailsGuiButton', 0),
  (-1737607513, -100, 'Item Details Online Store', 'DialogItemDetailsOnlineStore', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetailsOnlineStore', 0),
  (122345475, -100, 'Item Details Online Store Display Logic', 'DialogItemDetailsOnlineStoreDisplayLogic', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetailsOnlineStoreDisplayLogic', 0),
  (-140003783, -100, 'Item Importer Local Database', 'DialogItemImporterLocalDatabase', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogItemImporterLocalDatabase', 0),
  (1757772538, -100, 'Item Note Editor', 'DialogItemNoteEditor', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemNoteEditor', 0),
  (-261217562, -100, 'Item Notes', 'DialogItemNotes', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemNotes', 0),
  (-2060362263, -100, 'Item Reorder Alert Editor', 'DialogItemReorderAlertEditor', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemReorderAlertEditor', 0),
  (711845527, -100, 'Item Reorder Alerts', 'DialogItemReorderAlerts', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemReorderAlerts', 0),
  (-23932349, -100, 'Item Sales Simple', 'DialogItemSalesSimple', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogItemSalesSimple', 0),
  (-219261310, -100, 'Item Sku', 'DialogItemSku', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSku', 0),
  (-1260142557, -100, 'Item Sku Barcode Add', 'DialogItemSkuBarcodeAdd', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodeAdd', 0),
  (224853454, -100, 'Item Sku Barcode History Tool', 'DialogItemSkuBarcodeHistoryTool', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodeHistoryTool', 0),
  (1138903933, -100, 'Item Sku Barcode Price Check', 'DialogItemSkuBarcodePriceCheck', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodePriceCheck', 0),
  (1918490342, -100, 'Item Sku Barcode Search', 'DialogItemSkuBarcodeSearch', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodeSearch', 0),
  (824186106, -100, 'Item Sku Inventory', 'DialogItemSkuInventory', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogItemSkuInventory', 0),
  (2147252841, -100, 'Item Sku Markups', 'DialogItemSkuMarkups', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuMarkups', 0),
  (132316745, -100, 'Item Sku Price Calculator', 'DialogItemSkuPriceCalculator', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuPriceCalculator', 0),
  (-1210512255, -100, 'Item Sku Selector', 'DialogItemSkuSelector', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector', 0),
  (-1770217478, -100, 'Item Sku Set Desired', 'DialogItemSkuSetDesired', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSetDesired', 0),
  (-1656806875, -100, 'Key In Credit Card', 'DialogKeyInCreditCard', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyInCreditCard', 0),
  (1119082863, -100, 'Keyboard', 'DialogKeyboard', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard', 0),
  (1917443082, -100, 'Layaway', 'DialogLayaway', 'com.solvitor.modules.moduleLayaway.gui.DialogLayaway', 0),
  (161391959, -100, 'Layaway Payments', 'DialogLayawayPayments', 'com.solvitor.modules.moduleLayaway.gui.guiFromRefunds.DialogLayawayPayments', 0),
  (1959512010, -100, 'Layaway Payments Add', 'DialogLayawayPaymentsAdd', 'com.solvitor.modules.moduleLayaway.gui.guiFromRefunds.DialogLayawayPaymentsAdd', 0),
  (707078619, -100, 'Layaway Payments Select Payment From List', 'DialogLayawayPaymentsSelectPaymentFromList', 'com.solvitor.modules.moduleLayaway.gui.guiFromRefunds.DialogLayawayPaymentsSelectPaymentFromList', 0),
  (1318564677, -100, 'Layaway Reasons', 'DialogLayawayReasons', 'com.solvitor.modules.moduleLayaway.gui.guiFromRefunds.DialogLayawayReasons', 0),
  (937002633, -100, 'License Agreement Consent', 'DialogLicenseAgreementConsent', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogLicenseAgreementConsent', 0),
  (1332879794, -100, 'Local Item Browser', 'DialogLocalItemBrowser', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogLocalItemBrowser', 0),
  (-1996742725, 0, 'Lockout', 'DialogLockout', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLockout', 0),
  (1673901793, 0, 'Login', 'DialogLogin', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLogin', 0),
  (2003409446, -100, 'Long Input', 'DialogLongInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLongInput', 0),
  (1435150759, -100, 'Loyalty Credit Program Backend', 'DialogLoyaltyCreditProgramBackend', 'com.solvitor.smoke.pos.aaaMainMethods.quickPaymentSystem.DialogLoyaltyCreditProgramBackend', 0),
  (-524258426, -100, 'Loyalty Credit Program Main', 'DialogLoyaltyCreditProgramMain', 'com.solvitor.smoke.pos.aaaMainMethods.DialogLoyaltyCreditProgramMain', 0),
  (1709159537, -100, 'Loyalty Credit Program Transaction', 'DialogLoyaltyCreditProgramTransaction', 'com.solvitor.smoke.pos.aaaMainMethods.quickPaymentSystem.DialogLoyaltyCreditProgramTransaction', 0),
  (767563027, -100, 'Map Brand', 'DialogMapBrand', 'com.solvitor.smoke.pos.gui.dialogs.initialSetup.DialogMapBrand', 0),
  (-1954865675, -100, 'Map Cigars', 'DialogMapCigars', 'com.solvitor.smoke.pos.gui.dialogs.initialSetup.DialogMapCigars', 0),
  (729479614, -100, 'Map Product Types', 'DialogMapProductTypes', 'com.solvitor.smoke.pos.gui.dialogs.initialSetup.DialogMapProductTypes', 0),
  (1078581187, -100, 'Marketplace', 'DialogMarketplace', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogMarketplace', 0),
  (1189402594, -100, 'Markup Viewer', 'DialogMarkupViewer', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogMarkupViewer', 0),
  (-1496188733, -100, 'Markups', 'DialogMarkups', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogMarkups', 0),
  (-589455948, -100, 'Master Database Brand Viewer', 'DialogMasterDatabaseBrandViewer', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrandViewer', 0),
  (-82889245, -100, 'Master Database Browser', 'DialogMasterDatabaseBrowser', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrowser', 0),
  (868792682, -100, 'Master Database Item Importer', 'DialogMasterDatabaseItemImporter', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseItemImporter', 0),
  (1553730872, -100, 'Master Database Update Pricing', 'DialogMasterDatabaseUpdatePricing', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseUpdatePricing', 0),
  (1813140301, -100, 'Master Database Validator', 'DialogMasterDatabaseValidator', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseValidator', 0),
  (-1602686182, -100, 'Master Database Validator Editor', 'DialogMasterDatabaseValidatorEditor', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseValidatorEditor', 0),
  (1014883173, -100, 'Master Item Details', 'DialogMasterItemDetails', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterItemDetails', 0),
  (-1186791446, -100, 'Master Item Editor', 'DialogMasterItemEditor', 'com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterItemEditor', 0),
  (324751069, -100, 'Math Rule Group Edit', 'DialogMathRuleGroupEdit', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogMathRuleGroupEdit', 0),
  (-1580637937, -100, 'Math Rule Management', 'DialogMathRuleManagement', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogMathRuleManagement', 0),
  (1594338142, -100, 'Membership', 'DialogMembership', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogMembership', 0),
  (-1353933056, -100, 'Membership Add Paid Record', 'DialogMembershipAddPaidRecord', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogMembershipAddPaidRecord', 0),
  (-634534563, -100, 'Membership Selector', 'DialogMembershipSelector', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogMembershipSelector', 0),
  (-1570915304, -100, 'Membership View Transactions', 'DialogMembershipViewTransactions', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogMembershipViewTransactions', 0),
  (-1380529793, -100, 'Message', 'DialogMessage', 'com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessage', 0),
  (153249492, -100, 'Messages', 'DialogMessages', 'com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessages', 0),
  (1388734775, -100, 'Messages With Tabs For Invoices Release Notes Issue Reports', 'DialogMessagesWithTabsForInvoicesReleaseNotesIssueReports', 'com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogMessagesWithTabsForInvoicesReleaseNotesIssueReports', 0),
  (824373419, -100, 'Misc Reports', 'DialogMiscReports', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogMiscReports', 0),
  (-618173206, -100, 'Misc Reports System Level', 'DialogMiscReportsSystemLevel', 'com.solvitor.hellasbae.systemmanager.gui.miscReports.DialogMiscReportsSystemLevel', 0),
  (-894637866, -100, 'Module Backup', 'DialogModuleBackup', 'com.solvitor.modules.backupModule.DialogModuleBackup', 0),
  (399825697, -100, 'New SMS', 'DialogNewSMS', 'com.solvitor.modules.smsModule.gui.DialogNewSMS', 0),
  (1272601373, -100, 'Notification Edit', 'DialogNotificationEdit', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogNotificationEdit', 0),
  (1288922208, -100, 'Notifications', 'DialogNotifications', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogNotifications', 0),
  (-730468489, -100, 'Notifications View Status', 'DialogNotificationsViewStatus', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogNotificationsViewStatus', 0),
  (320437719, -100, 'Notify Accounts', 'DialogNotifyAccounts', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogNotifyAccounts', 0),
  (32018578, -100, 'OTP Reporting By POs', 'DialogOTPReportingByPOs', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogOTPReportingByPOs', 0),
  (-569482474, -100, 'Online Store Batch Updates', 'DialogOnlineStoreBatchUpdates', 'com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreBatchUpdates', 0),
  (713224462, -100, 'Online Store Fraud Detection Assistance Module Settings', 'DialogOnlineStoreFraudDetectionAssistanceModuleSettings', 'com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.DialogOnlineStoreFraudDetectionAssistanceModuleSettings', 0),
  (1819030654, -100, 'Online Store Item Rules', 'DialogOnlineStoreItemRules', 'com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreItemRules', 0),
  (-1222589793, -100, 'Online Store Main', 'DialogOnlineStoreMain', 'com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreMain', 0),
  (1146666347, -100, 'Online Store Main Subscribe', 'DialogOnlineStoreMainSubscribe', 'com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreMainSubscribe', 0),
  (588829950, -100, 'Online Store Main Subscribe New Plan', 'DialogOnlineStoreMainSubscribeNewPlan', 'com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreMainSubscribeNewPlan', 0),
  (236746421, -100, 'Online Store Order Editor', 'DialogOnlineStoreOrderEditor', 'com.solvitor.modules.onlineStoreModule.gui.orders.DialogOnlineStoreOrderEditor', 0),
  (1301266727, -100, 'Online Store Order Fraud Determination', 'DialogOnlineStoreOrderFraudDetermination', 'com.solvitor.modules.onlineStoreModule.gui.orders.DialogOnlineStoreOrderFraudDetermination', 0),
  (-369950257, -100, 'Online Store Order Integration Settings', 'DialogOnlineStoreOrderIntegrationSettings', 'com.solvitor.modules.onlineStoreOrderIntegrationModule.DialogOnlineStoreOrderIntegrationSettings', 0),
  (727943002, -100, 'Online Store Order Viewer', 'DialogOnlineStoreOrderViewer', 'com.solvitor.modules.onlineStoreModule.gui.orders.DialogOnlineStoreOrderViewer', 0),
  (159779318, -100, 'Online Store Sync Rules', 'DialogOnlineStoreSyncRules', 'com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreSyncRules', 0),
  (956107426, -100, 'Packaging Type Editor', 'DialogPackagingTypeEditor', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogPackagingTypeEditor', 0),
  (-1997189864, -100, 'Packaging Type Manager', 'DialogPackagingTypeManager', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogPackagingTypeManager', 0),
  (-489083804, -100, 'Page Editor', 'DialogPageEditor', 'com.solvitor.smoke.pos.gui.dialogs.website.pages.DialogPageEditor', 0),
  (405726567, -100, 'Password Input', 'DialogPasswordInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPasswordInput', 0),
  (-690428481, -100, 'Paya Credit Card Device Selector', 'DialogPayaCreditCardDeviceSelector', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaCreditCardDeviceSelector', 0),
  (1172441805, -100, 'Paya EMV', 'DialogPayaEMV', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaEMV', 0),
  (1435146761, -100, 'Paya EMVv2', 'DialogPayaEMVv2', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaEMVv2', 0),
  (-1138287796, -100, 'Paya Form Hosted', 'DialogPayaFormHosted', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaFormHosted', 0),
  (-2138981125, -100, 'Paya Payment Method Add', 'DialogPayaPaymentMethodAdd', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaPaymentMethodAdd', 0),
  (-675686489, -100, 'Payment Clear Tool', 'DialogPaymentClearTool', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogPaymentClearTool', 0),
  (-763171160, -100, 'Payment Edit', 'DialogPaymentEdit', 'com.solvitor.hellasbae.systemmanager.gui.DialogPaymentEdit', 0),
  (-259413470, -100, 'Payment Method Add', 'DialogPaymentMethodAdd', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogPaymentMethodAdd', 0),
  (-1479543405, -100, 'Payment Method Charge', 'DialogPaymentMethodCharge', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogPaymentMethodCharge', 0),
  (473472596, -100, 'Payment Methods', 'DialogPaymentMethods', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogPaymentMethods', 0),
  (1954523703, -100, 'Payroll All Functions', 'DialogPayrollAllFunctions', 'com.solvitor.modules.payrollModule.gui.DialogPayrollAllFunctions', 0),
  (-347711373, -100, 'Payroll Assign Payroll Type', 'DialogPayrollAssignPayrollType', 'com.solvitor.modules.payrollModule.gui.DialogPayrollAssignPayrollType', 0),
  (-600130965, -100, 'Payroll Edit Entry', 'DialogPayrollEditEntry', 'com.solvitor.modules.payrollModule.gui.DialogPayrollEditEntry', 0),
  (1034565232, -100, 'Payroll Period Viewer', 'DialogPayrollPeriodViewer', 'com.solvitor.modules.payrollModule.gui.DialogPayrollPeriodViewer', 0),
  (-309169338, -100, 'Payroll View Check', 'DialogPayrollViewCheck', 'com.solvitor.modules.payrollModule.gui.DialogPayrollViewCheck', 0),
  (1945131791, -100, 'Payroll Viewer', 'DialogPayrollViewer', 'com.solvitor.modules.payrollModule.gui.DialogPayrollViewer', 0),
  (-1447846840, -100, 'Period Selector', 'DialogPeriodSelector', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPeriodSelector', 0),
  (-713945535, -100, 'Product Type', 'DialogProductType', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogProductType', 0),
  (-1787828245, -100, 'Product Type Edit', 'DialogProductTypeEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeEdit', 0),
  (416066047, -100, 'Product Type Items', 'DialogProductTypeItems', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeItems', 0),
  (-1881304912, -100, 'Product Type Meta Data', 'DialogProductTypeMetaData', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.metaData.DialogProductTypeMetaData', 0),
  (1348901594, -100, 'Product Type Meta Data Edit', 'DialogProductTypeMetaDataEdit', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.metaData.DialogProductTypeMetaDataEdit', 0),
  (424741707, -100, 'Product Type Sales', 'DialogProductTypeSales', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogProductTypeSales', 0),
  (-1295907802, -100, 'Product Type Sales View Differences', 'DialogProductTypeSalesViewDifferences', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogProductTypeSalesViewDifferences', 0),
  (-28418192, -100, 'Product Type Selector Multiple', 'DialogProductTypeSelectorMultiple', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple', 0),
  (1909179422, 0, 'Progress Bar', 'DialogProgressBar', 'com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar', 0),
  (-944980012, -100, 'Progress Bar2', 'DialogProgressBar2', 'com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar2', 0),
  (2008038381, -100, 'Progress Bar With Update', 'DialogProgressBarWithUpdate', 'com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBarWithUpdate', 0),
  (-366167112, -100, 'Promotions', 'DialogPromotions', 'com.solvitor.smoke.pos.gui.dialogs.transaction.discount.DialogPromotions', 0),
  (2008527035, -100, 'Properties', 'DialogProperties', 'com.solvitor.smoke.pos.gui.dialogs.tools.properties.DialogProperties', 0),
  (-1781426390, -100, 'Property Editor', 'DialogPropertyEditor', 'com.solvitor.smoke.pos.gui.dialogs.tools.properties.DialogPropertyEditor', 0),
  (-1386708689, -100, 'Property Group Editor', 'DialogPropertyGroupEditor', 'com.solvitor.smoke.pos.gui.dialogs.tools.properties.DialogPropertyGroupEditor', 0),
  (-1938540576, -100, 'Punchcard Edit', 'DialogPunchcardEdit', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcardEdit', 0),
  (1480122706, -100, 'Punchcard Select', 'DialogPunchcardSelect', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcardSelect', 0),
  (1569513064, -100, 'Punchcard Viewer', 'DialogPunchcardViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcardViewer', 0),
  (557151869, -100, 'Punchcards', 'DialogPunchcards', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards', 0),
  (1862921192, -100, 'Purchase Labels', 'DialogPurchaseLabels', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogPurchaseLabels', 0),
  (1330442423, -100, 'Purchase Order Viewer', 'DialogPurchaseOrderViewer', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogPurchaseOrderViewer', 0),
  (1964568270, -100, 'Purchase Orders', 'DialogPurchaseOrders', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogPurchaseOrders', 0),
  (-141915299, -100, 'Purchase Receipt Paper', 'DialogPurchaseReceiptPaper', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogPurchaseReceiptPaper', 0),
  (-1550545913, -100, 'Query Bulk Add Tool', 'DialogQueryBulkAddTool', 'com.solvitor.hellasbae.systemmanager.gui.DialogQueryBulkAddTool', 0),
  (88449642, -100, 'Query Edit', 'DialogQueryEdit', 'com.solvitor.hellasbae.systemmanager.gui.DialogQueryEdit', 0),
  (-211542682, -100, 'Query Groups Viewer', 'DialogQueryGroupsViewer', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogQueryGroupsViewer', 0),
  (547018524, -100, 'Quick Add New Items', 'DialogQuickAddNewItems', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogQuickAddNewItems', 0),
  (872030341, -100, 'Rankings', 'DialogRankings', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogRankings', 0),
  (1323821706, -100, 'Rankings By Employee', 'DialogRankingsByEmployee', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogRankingsByEmployee', 0),
  (-1253164112, -100, 'Receipt', 'DialogReceipt', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogReceipt', 0),
  (-281406510, -100, 'Receipt Band Editor', 'DialogReceiptBandEditor', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogReceiptBandEditor', 0),
  (310980198, -100, 'Receipt Band Line Editor', 'DialogReceiptBandLineEditor', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogReceiptBandLineEditor', 0),
  (1233347342, -100, 'Receipt Bands', 'DialogReceiptBands', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogReceiptBands', 0),
  (1248796826, -100, 'References Blocking Edit Delete', 'DialogReferencesBlockingEditDelete', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogReferencesBlockingEditDelete', 0),
  (513869568, -100, 'Refund', 'DialogRefund', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRefund', 0),
  (586054221, -100, 'Refund Payments', 'DialogRefundPayments', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRefundPayments', 0),
  (99305236, -100, 'Refund Payments Add', 'DialogRefundPaymentsAdd', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRefundPaymentsAdd', 0),
  (1262693029, -100, 'Refund Payments Select Payment From List', 'DialogRefundPaymentsSelectPaymentFromList', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRefundPaymentsSelectPaymentFromList', 0),
  (639526799, -100, 'Refund Reasons', 'DialogRefundReasons', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRefundReasons', 0),
  (-2042183415, -100, 'Report Account Consent', 'DialogReportAccountConsent', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportAccountConsent', 0),
  (-1472323114, -100, 'Report By Brand And Item', 'DialogReportByBrandAndItem', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportByBrandAndItem', 0),
  (1923595978, -100, 'Report By Company', 'DialogReportByCompany', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportByCompany', 0),
  (1530245881, -100, 'Report Customers', 'DialogReportCustomers', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportCustomers', 0),
  (1577508177, -100, 'Report Customers Breakout Types', 'DialogReportCustomersBreakoutTypes', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportCustomersBreakoutTypes', 0),
  (-976365027, -100, 'Report Discount', 'DialogReportDiscount', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportDiscount', 0),
  (544987016, -100, 'Report Item Purchase Orders And Invoices', 'DialogReportItemPurchaseOrdersAndInvoices', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogReportItemPurchaseOrdersAndInvoices', 0),
  (1244598683, -100, 'Report Item QOH', 'DialogReportItemQOH', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogReportItemQOH', 0),
  (-343925532, -100, 'Report Item Transactions', 'DialogReportItemTransactions', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogReportItemTransactions', 0),
  (510791780, -100, 'Report Items', 'DialogReportItems', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportItems', 0),
  (467965972, -100, 'Report Sales Profit', 'DialogReportSalesProfit', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportSalesProfit', 0),
  (-384396512, -100, 'Report Sales Profit Live', 'DialogReportSalesProfitLive', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportSalesProfitLive', 0),
  (478436648, -100, 'Report Top Items With Customers', 'DialogReportTopItemsWithCustomers', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogReportTopItemsWithCustomers', 0),
  (-44418574, -100, 'Report Wishlists', 'DialogReportWishlists', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReportWishlists', 0),
  (-1240851657, -100, 'Reports', 'DialogReports', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogReports', 0),
  (191054031, -100, 'Representative Edit', 'DialogRepresentativeEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeEdit', 0),
  (-1704049747, -100, 'Representative Interaction', 'DialogRepresentativeInteraction', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeInteraction', 0),
  (-337613800, -100, 'Representative Interactions Viewer', 'DialogRepresentativeInteractionsViewer', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeInteractionsViewer', 0),
  (-1083153592, -100, 'Representative Management', 'DialogRepresentativeManagement', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogRepresentativeManagement', 0),
  (268234061, -100, 'Residual', 'DialogResidual', 'com.solvitor.hellasbae.systemmanager.gui.DialogResidual', 0),
  (-1206983094, -100, 'Residual Account Edit', 'DialogResidualAccountEdit', 'com.solvitor.hellasbae.systemmanager.gui.DialogResidualAccountEdit', 0),
  (-1779479521, -100, 'Residual Account Selector', 'DialogResidualAccountSelector', 'com.solvitor.hellasbae.systemmanager.gui.DialogResidualAccountSelector', 0),
  (-1038327561, -100, 'Residual Edit', 'DialogResidualEdit', 'com.solvitor.hellasbae.systemmanager.gui.DialogResidualEdit', 0),
  (681441699, -100, 'Residual Payment Edit', 'DialogResidualPaymentEdit', 'com.solvitor.hellasbae.systemmanager.gui.DialogResidualPaymentEdit', 0),
  (-1841977268, -100, 'Residual Selector', 'DialogResidualSelector', 'com.solvitor.hellasbae.systemmanager.gui.DialogResidualSelector', 0),
  (1844863166, -100, 'Rewards Bonus Add', 'DialogRewardsBonusAdd', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsBonusAdd', 0),
  (260722033, -100, 'Rewards Points Status', 'DialogRewardsPointsStatus', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogRewardsPointsStatus', 0),
  (2041359944, -100, 'Rewards Program', 'DialogRewardsProgram', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsProgram', 0),
  (-262023195, -100, 'Rewards Program Anniversary Significant Other', 'DialogRewardsProgramAnniversarySignificantOther', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsProgramAnniversarySignificantOther', 0),
  (-2013942555, -100, 'Rewards Program Birthday', 'DialogRewardsProgramBirthday', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsProgramBirthday', 0),
  (-1336189772, -100, 'Rewards Program Birthday Tier Editor', 'DialogRewardsProgramBirthdayTierEditor', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsProgramBirthdayTierEditor', 0),
  (-2112287986, -100, 'Rewards Program Convert Points', 'DialogRewardsProgramConvertPoints', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogRewardsProgramConvertPoints', 0),
  (2120939130, -100, 'Rewards Program Viewer', 'DialogRewardsProgramViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsProgramViewer', 0),
  (1129219955, -100, 'Rewards Tracking', 'DialogRewardsTracking', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogRewardsTracking', 0),
  (-48064050, -100, 'Rewards Viewer', 'DialogRewardsViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRewardsViewer', 0),
  (2135967871, -100, 'SMS Campaign Confirm', 'DialogSMSCampaignConfirm', 'com.solvitor.modules.smsModule.gui.DialogSMSCampaignConfirm', 0),
  (254413774, -100, 'SMS Campaign Editor', 'DialogSMSCampaignEditor', 'com.solvitor.modules.smsModule.gui.DialogSMSCampaignEditor', 0),
  (1792676954, -100, 'SMS Campaign Main', 'DialogSMSCampaignMain', 'com.solvitor.modules.smsModule.gui.DialogSMSCampaignMain', 0),
  (-2092999278, -100, 'SMS Campaigns', 'DialogSMSCampaigns', 'com.solvitor.modules.smsModule.gui.DialogSMSCampaigns', 0),
  (1315847177, -100, 'SMS Consent', 'DialogSMSConsent', 'com.solvitor.modules.smsModule.gui.DialogSMSConsent', 0),
  (-300392850, -100, 'SMS Failed', 'DialogSMSFailed', 'com.solvitor.modules.smsModule.gui.DialogSMSFailed', 0),
  (1782150508, -100, 'SMS Failed Status Messages', 'DialogSMSFailedStatusMessages', 'com.solvitor.modules.smsModule.gui.DialogSMSFailedStatusMessages', 0),
  (1240387125, -100, 'SMS Inbox', 'DialogSMSInbox', 'com.solvitor.modules.smsModule.gui.DialogSMSInbox', 0),
  (-1068259286, -100, 'SMS Main', 'DialogSMSMain', 'com.solvitor.modules.smsModule.gui.DialogSMSMain', 0),
  (1441201626, -100, 'SMS Message With Customer', 'DialogSMSMessageWithCustomer', 'com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer', 0),
  (-1403092241, -100, 'SMS Module Status', 'DialogSMSModuleStatus', 'com.solvitor.modules.smsModule.gui.DialogSMSModuleStatus', 0),
  (1583289517, -100, 'SMS Register Store', 'DialogSMSRegisterStore', 'com.solvitor.modules.smsModule.gui.DialogSMSRegisterStore', 0),
  (-841286638, -100, 'SMS Register Store Get Number', 'DialogSMSRegisterStoreGetNumber', 'com.solvitor.modules.smsModule.gui.DialogSMSRegisterStoreGetNumber', 0),
  (1249371692, -100, 'SMS Setup', 'DialogSMSSetup', 'com.solvitor.modules.smsModule.gui.DialogSMSSetup', 0),
  (1205846528, -100, 'SMS Setup Menu Option', 'DialogSMSSetupMenuOption', 'com.solvitor.modules.smsModule.gui.DialogSMSSetupMenuOption', 0),
  (-1728622707, -100, 'SMS Setup Menu Option Editor', 'DialogSMSSetupMenuOptionEditor', 'com.solvitor.modules.smsModule.gui.DialogSMSSetupMenuOptionEditor', 0),
  (818545835, -100, 'SMS View All', 'DialogSMSViewAll', 'com.solvitor.modules.smsModule.gui.DialogSMSViewAll', 0),
  (164953155, -100, 'SMS Viewer', 'DialogSMSViewer', 'com.solvitor.modules.smsModule.gui.DialogSMSViewer', 0),
  (1887039619, -100, 'SMS Welcome Message Editor', 'DialogSMSWelcomeMessageEditor', 'com.solvitor.modules.smsModule.gui.DialogSMSWelcomeMessageEditor', 0),
  (1323218131, -100, 'SMS ADMIN Registered Store Viewer', 'DialogSMS_ADMIN_RegisteredStoreViewer', 'com.solvitor.hellasbae.systemmanager.gui.DialogSMS_ADMIN_RegisteredStoreViewer', 0),
  (1643364629, -100, 'SMS ADMIN Store Status', 'DialogSMS_ADMIN_StoreStatus', 'com.solvitor.hellasbae.systemmanager.gui.DialogSMS_ADMIN_StoreStatus', 0),
  (-1915845144, -100, 'Safe Cash', 'DialogSafeCash', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSafeCash', 0),
  (1521530931, -100, 'Safe Transaction Edit', 'DialogSafeTransactionEdit', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSafeTransactionEdit', 0),
  (-489550070, -100, 'Safe Transactions', 'DialogSafeTransactions', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSafeTransactions', 0),
  (-347674403, -100, 'Salary Hours', 'DialogSalaryHours', 'com.solvitor.modules.payrollModule.gui.DialogSalaryHours', 0),
  (1584146277, -100, 'Sales By Payment Type', 'DialogSalesByPaymentType', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesByPaymentType', 0),
  (800713996, -100, 'Sales Performance', 'DialogSalesPerformance', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSalesPerformance', 0),
  (-1982725466, -100, 'Sales Rankings By Employee', 'DialogSalesRankingsByEmployee', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSalesRankingsByEmployee', 0),
  (-1516591028, -100, 'Sales Statistics By Employee', 'DialogSalesStatisticsByEmployee', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSalesStatisticsByEmployee', 0),
  (-1742653305, -100, 'Sales Tax', 'DialogSalesTax', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSalesTax', 0),
  (1121670503, -100, 'Sales Tax Reporting', 'DialogSalesTaxReporting', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReporting', 0),
  (-848504537, -100, 'Sales Tax Reporting Method Selector', 'DialogSalesTaxReportingMethodSelector', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReportingMethodSelector', 0),
  (-1746887315, -100, 'Sales Tax Reporting Setup Simple View', 'DialogSalesTaxReportingSetupSimpleView', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTax.DialogSalesTaxReportingSetupSimpleView', 0),
  (-111435196, -100, 'Sales Tax Reporting V3', 'DialogSalesTaxReportingV3', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReportingV3', 0),
  (-1688273642, -100, 'Sales Tax Reporting V3 Simple', 'DialogSalesTaxReportingV3Simple', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReportingV3Simple', 0),
  (-111435195, -100, 'Sales Tax Reporting V4', 'DialogSalesTaxReportingV4', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReportingV4', 0),
  (-800769961, -100, 'Sales Tax Reporting V4 Simple', 'DialogSalesTaxReportingV4Simple', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReportingV4Simple', 0),
  (-111435194, -100, 'Sales Tax Reporting V5', 'DialogSalesTaxReportingV5', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives.DialogSalesTaxReportingV5', 0),
  (1516247430, -100, 'Sales Tax Selector', 'DialogSalesTaxSelector', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSalesTaxSelector', 0),
  (212246882, -100, 'Search Cigar', 'DialogSearchCigar', 'com.solvitor.smoke.pos.gui.dialogs.initialSetup.DialogSearchCigar', 0),
  (-2070903844, -100, 'Select Clocked In Employee', 'DialogSelectClockedInEmployee', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectClockedInEmployee', 0),
  (-1036309441, 0, 'Select Date Time', 'DialogSelectDateTime', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime', 0),
  (285282064, -100, 'Select Employee List', 'DialogSelectEmployeeList', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList', 0),
  (-521597382, -100, 'Select Employee Single', 'DialogSelectEmployeeSingle', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeSingle', 0),
  (260660761, -100, 'Select Option', 'DialogSelectOption', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectOption', 0),
  (-1713896232, -100, 'Select Potential Cigar', 'DialogSelectPotentialCigar', 'com.solvitor.smoke.pos.gui.dialogs.initialSetup.DialogSelectPotentialCigar', 0),
  (1278624113, 0, 'Select Time', 'DialogSelectTime', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectTime', 0),
  (1177369882, -100, 'Selector Item', 'DialogSelectorItem', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorItem', 0),
  (1068015105, -100, 'Selector Order Type', 'DialogSelectorOrderType', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorOrderType', 0),
  (-2146994246, -100, 'Selector Store', 'DialogSelectorStore', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStore', 0),
  (-1925937845, -100, 'Selector Store Table Format', 'DialogSelectorStoreTableFormat', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStoreTableFormat', 0),
  (790741313, -100, 'Serial Number Select', 'DialogSerialNumberSelect', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogSerialNumberSelect', 0),
  (-1714107159, -100, 'Serialized Item Edit', 'DialogSerializedItemEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogSerializedItemEdit', 0),
  (-1029798387, -100, 'Set New Tip Amount', 'DialogSetNewTipAmount', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogSetNewTipAmount', 0),
  (1680081397, -100, 'Setup', 'DialogSetup', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetup', 0),
  (-444775435, -100, 'Setup Access Level Edit', 'DialogSetupAccessLevelEdit', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogSetupAccessLevelEdit', 0),
  (-1987253624, -100, 'Setup Access Levels', 'DialogSetupAccessLevels', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogSetupAccessLevels', 0),
  (479446856, -100, 'Setup Account Levels For Accounts', 'DialogSetupAccountLevelsForAccounts', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupAccountLevelsForAccounts', 0),
  (1036519941, -100, 'Setup Age Verification', 'DialogSetupAgeVerification', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupAgeVerification', 0),
  (-595168934, -100, 'Setup Backup Settings', 'DialogSetupBackupSettings', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupBackupSettings', 0),
  (-177314773, -100, 'Setup Cash Drawer And Credit Card And Receipts', 'DialogSetupCashDrawerAndCreditCardAndReceipts', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupCashDrawerAndCreditCardAndReceipts', 0),
  (-1202085947, -100, 'Setup Colors', 'DialogSetupColors', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupColors', 0),
  (-1947944941, -100, 'Setup Discount Levels For Account Edit', 'DialogSetupDiscountLevelsForAccountEdit', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupDiscountLevelsForAccountEdit', 0),
  (-1128195286, -100, 'Setup Discount Levels For Accounts', 'DialogSetupDiscountLevelsForAccounts', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupDiscountLevelsForAccounts', 0),
  (-1719478577, -100, 'Setup Employee Discounts', 'DialogSetupEmployeeDiscounts', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupEmployeeDiscounts', 0),
  (370680609, -100, 'Setup Gift Certificates', 'DialogSetupGiftCertificates', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupGiftCertificates', 0),
  (1108528821, -100, 'Setup Hookah Backend', 'DialogSetupHookahBackend', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupHookahBackend', 0),
  (-1163166329, -100, 'Setup Hookah Edit Flavor', 'DialogSetupHookahEditFlavor', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupHookahEditFlavor', 0),
  (676987318, -100, 'Setup Hookah Flavors', 'DialogSetupHookahFlavors', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupHookahFlavors', 0),
  (1705098633, -100, 'Setup Humidor', 'DialogSetupHumidor', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupHumidor', 0),
  (472298291, -100, 'Setup Humidor Edit', 'DialogSetupHumidorEdit', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupHumidorEdit', 0),
  (782775210, -100, 'Setup Logging', 'DialogSetupLogging', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupLogging', 0),
  (2073590619, -100, 'Setup Mail Chimp', 'DialogSetupMailChimp', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMailChimp', 0),
  (-2027562758, -100, 'Setup Mail Chimp Lists', 'DialogSetupMailChimpLists', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMailChimpLists', 0),
  (-1247468431, -100, 'Setup Message Session Editor', 'DialogSetupMessageSessionEditor', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMessageSessionEditor', 0),
  (164244239, -100, 'Setup Message Sessions', 'DialogSetupMessageSessions', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMessageSessions', 0),
  (-786799801, -100, 'Setup Message Types', 'DialogSetupMessageTypes', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMessageTypes', 0),
  (758617311, -100, 'Setup Notifications Account Arrival', 'DialogSetupNotificationsAccountArrival', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogSetupNotificationsAccountArrival', 0),
  (1435249653, -100, 'Setup Panic Contacts', 'DialogSetupPanicContacts', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPanicContacts', 0),
  (-346028688, -100, 'Setup Payroll', 'DialogSetupPayroll', 'com.solvitor.modules.payrollModule.gui.DialogSetupPayroll', 0),
  (776326597, -100, 'Setup Pricing And Tax', 'DialogSetupPricingAndTax', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPricingAndTax', 0),
  (125775973, -100, 'Setup Printer', 'DialogSetupPrinter', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPrinter', 0),
  (2083687100, -100, 'Setup Printer Label Dimensions', 'DialogSetupPrinterLabelDimensions', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPrinterLabelDimensions', 0),
  (-278886750, -100, 'Setup Purchase Orders And Wholesale', 'DialogSetupPurchaseOrdersAndWholesale', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogSetupPurchaseOrdersAndWholesale', 0),
  (1522784899, -100, 'Setup Receipt', 'DialogSetupReceipt', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupReceipt', 0),
  (1538969998, -100, 'Setup Returns', 'DialogSetupReturns', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupReturns', 0),
  (-176677696, -100, 'Setup Share Drive', 'DialogSetupShareDrive', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupShareDrive', 0),
  (-1456641665, -100, 'Setup Station', 'DialogSetupStation', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStation', 0),
  (-300943380, -100, 'Setup Store', 'DialogSetupStore', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStore', 0),
  (-1758137725, -100, 'Setup Store Hours', 'DialogSetupStoreHours', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStoreHours', 0),
  (-1831561238, -100, 'Setup Transactions', 'DialogSetupTransactions', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupTransactions', 0),
  (206063892, -100, 'Setup Updater', 'DialogSetupUpdater', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupUpdater', 0),
  (-298328003, -100, 'Setup Voice', 'DialogSetupVoice', 'com.solvitor.modules.voiceModule.gui.DialogSetupVoice', 0),
  (-634640448, -100, 'Setup Wizard', 'DialogSetupWizard', 'com.solvitor.smoke.pos.gui.dialogs.initialSetup.DialogSetupWizard', 0),
  (-849189794, -100, 'Show HB Object', 'DialogShowHBObject', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogShowHBObject', 0),
  (-222631387, -100, 'Smoke List', 'DialogSmokeList', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogSmokeList', 0),
  (-365437173, -100, 'Solvitor BAE Customer Management', 'DialogSolvitorBAECustomerManagement', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSolvitorBAECustomerManagement', 0),
  (-311998026, -100, 'Solvitor BAE Customer Management Modules And Support Plans', 'DialogSolvitorBAECustomerManagementModulesAndSupportPlans', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSolvitorBAECustomerManagementModulesAndSupportPlans', 0),
  (-97424137, -100, 'Solvitor BAE Distributor Backend', 'DialogSolvitorBAEDistributorBackend', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.main.DialogSolvitorBAEDistributorBackend', 0),
  (650370464, -100, 'Solvitor BAE Distributor Setup', 'DialogSolvitorBAEDistributorSetup', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.main.DialogSolvitorBAEDistributorSetup', 0),
  (2093371317, -100, 'Solvitor BAE Module Selector', 'DialogSolvitorBAEModuleSelector', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSolvitorBAEModuleSelector', 0),
  (1098613176, -100, 'Solvitor BAE Support Plan Edit', 'DialogSolvitorBAESupportPlanEdit', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSolvitorBAESupportPlanEdit', 0),
  (264593700, -100, 'Solvitor BAE Support Plan Invoice Item Viewer', 'DialogSolvitorBAESupportPlanInvoiceItemViewer', 'com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSolvitorBAESupportPlanInvoiceItemViewer', 0),
  (-2112495681, -100, 'Special Store Hours', 'DialogSpecialStoreHours', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogSpecialStoreHours', 0),
  (1936606138, -100, 'Special Tax', 'DialogSpecialTax', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSpecialTax', 0),
  (1912364869, -100, 'Standalone Processor', 'DialogStandaloneProcessor', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.standalone.DialogStandaloneProcessor', 0),
  (-1031322661, -100, 'Station Config Updater', 'DialogStationConfigUpdater', 'com.solvitor.hellasbae.systemmanager.gui.DialogStationConfigUpdater', 0),
  (458979603, -100, 'Station IP Address Viewer', 'DialogStationIPAddressViewer', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStationIPAddressViewer', 0),
  (1160296107, -100, 'Station Selector', 'DialogStationSelector', 'com.solvitor.hellasbae.systemmanager.gui.DialogStationSelector', 0),
  (-512064130, -100, 'Station Update Schedule Viewer', 'DialogStationUpdateScheduleViewer', 'com.solvitor.hellasbae.systemmanager.gui.DialogStationUpdateScheduleViewer', 0),
  (513920719, -100, 'Stations With Heartbeat', 'DialogStationsWithHeartbeat', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStationsWithHeartbeat', 0),
  (761633997, -100, 'Store External Message Edit', 'DialogStoreExternalMessageEdit', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessageEdit', 0),
  (762052171, -100, 'Store External Message Send', 'DialogStoreExternalMessageSend', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessageSend', 0),
  (276763967, -100, 'Store External Message Upload New Attachment', 'DialogStoreExternalMessageUploadNewAttachment', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessageUploadNewAttachment', 0),
  (192348336, -100, 'Store External Messages', 'DialogStoreExternalMessages', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreExternalMessages', 0),
  (-454300184, -100, 'Store Notes', 'DialogStoreNotes', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreNotes', 0),
  (-1877763054, -100, 'Store Notes Edit', 'DialogStoreNotesEdit', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreNotesEdit', 0),
  (-222046175, -100, 'Store Notes Group Edit', 'DialogStoreNotesGroupEdit', 'com.solvitor.smoke.pos.gui.dialogs.store.DialogStoreNotesGroupEdit', 0),
  (-1093231891, -100, 'Store Report', 'DialogStoreReport', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogStoreReport', 0),
  (-358821653, -100, 'Store Report Periodic Settings', 'DialogStoreReportPeriodicSettings', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogStoreReportPeriodicSettings', 0),
  (1347714608, -100, 'Store Report Settings', 'DialogStoreReportSettings', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogStoreReportSettings', 0),
  (1951301755, -100, 'Store Report Settings For Each Period', 'DialogStoreReportSettingsForEachPeriod', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogStoreReportSettingsForEachPeriod', 0),
  (-2034798580, -100, 'Survey Edit', 'DialogSurveyEdit', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSurveyEdit', 0),
  (1266774213, -100, 'Survey Management', 'DialogSurveyManagement', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSurveyManagement', 0),
  (144908449, -100, 'Survey Option Edit', 'DialogSurveyOptionEdit', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSurveyOptionEdit', 0),
  (-825433420, -100, 'Survey Results', 'DialogSurveyResults', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogSurveyResults', 0),
  (1434984955, -100, 'Swipe Credit Card', 'DialogSwipeCreditCard', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeCreditCard', 0),
  (1624103218, -100, 'Swipe Gift Card', 'DialogSwipeGiftCard', 'com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeGiftCard', 0),
  (-1414200842, -100, 'System Manager', 'DialogSystemManager', 'com.solvitor.hellasbae.systemmanager.gui.DialogSystemManager', 0),
  (801140249, -100, 'Tab Moving Items Options', 'DialogTabMovingItemsOptions', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTabMovingItemsOptions', 0),
  (-718379649, -100, 'Tab Viewer', 'DialogTabViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTabViewer', 0),
  (-1918285031, -100, 'Tag Applier', 'DialogTagApplier', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogTagApplier', 0),
  (-1067025121, -100, 'Tag Editor', 'DialogTagEditor', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogTagEditor', 0),
  (674769681, -100, 'Tag Selector', 'DialogTagSelector', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector', 0),
  (2042799850, -100, 'Tax Exempt Organization For Transaction', 'DialogTaxExemptOrganizationForTransaction', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOrganizationForTransaction', 0),
  (120482648, -100, 'Tax Exempt Organization Management', 'DialogTaxExemptOrganizationManagement', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOrganizationManagement', 0),
  (-991095432, -100, 'Tax Exempt Out Of State Edit', 'DialogTaxExemptOutOfStateEdit', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOutOfStateEdit', 0),
  (-2139475547, -100, 'Tax Product Type Selector', 'DialogTaxProductTypeSelector', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogTaxProductTypeSelector', 0),
  (-620663240, -100, 'Temporary License', 'DialogTemporaryLicense', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTemporaryLicense', 0),
  (571513927, -100, 'Tester', 'DialogTester', 'com.peltaNix.DialogTester', 0),
  (837722645, -100, 'Text Input', 'DialogTextInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput', 0),
  (493045349, -100, 'To Do Add Note', 'DialogToDoAddNote', 'com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoAddNote', 0),
  (-1596765268, -100, 'To Do List', 'DialogToDoList', 'com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoList', 0),
  (307617673, -100, 'To Do List Item Edit', 'DialogToDoListItemEdit', 'com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoListItemEdit', 0),
  (272635764, -100, 'To Do List Items', 'DialogToDoListItems', 'com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoListItems', 0),
  (-399600, -100, 'Total Report', 'DialogTotalReport', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogTotalReport', 0),
  (1531246419, -100, 'Transaction Commission Viewer', 'DialogTransactionCommissionViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionCommissionViewer', 0),
  (1532341601, -100, 'Transaction Commission Viewer For User', 'DialogTransactionCommissionViewerForUser', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionCommissionViewerForUser', 0),
  (644030582, -100, 'Transaction Line Items', 'DialogTransactionLineItems', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTax.DialogTransactionLineItems', 0),
  (1296534984, -100, 'Transaction Line Items Simple', 'DialogTransactionLineItemsSimple', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTax.DialogTransactionLineItemsSimple', 0),
  (102315898, -100, 'Transaction Line Items Specific Set', 'DialogTransactionLineItemsSpecificSet', 'com.solvitor.smoke.pos.gui.dialogs.report.salesTax.DialogTransactionLineItemsSpecificSet', 0),
  (-1311526884, -100, 'Transaction Payment Discount Or Fee Edit', 'DialogTransactionPaymentDiscountOrFeeEdit', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogTransactionPaymentDiscountOrFeeEdit', 0),
  (-1951891915, -100, 'Transaction Rounding Account Preferences', 'DialogTransactionRoundingAccountPreferences', 'com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.DialogTransactionRoundingAccountPreferences', 0),
  (1899388563, -100, 'Transaction Rounding Setup', 'DialogTransactionRoundingSetup', 'com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.DialogTransactionRoundingSetup', 0),
  (724772360, -100, 'Transaction Viewer', 'DialogTransactionViewer', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer', 0),
  (292088541, -100, 'Transactions', 'DialogTransactions', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions', 0),
  (2130755693, -100, 'Transactions Credit Card Adjust Tips', 'DialogTransactionsCreditCardAdjustTips', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionsCreditCardAdjustTips', 0),
  (-993584673, -100, 'Transactions For Item', 'DialogTransactionsForItem', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionsForItem', 0),
  (425772656, -100, 'Transactions Voided', 'DialogTransactionsVoided', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionsVoided', 0),
  (1746536640, -100, 'Transfer Editor', 'DialogTransferEditor', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransferEditor', 0),
  (-949495287, -100, 'Transfer Editor Add Item Sku', 'DialogTransferEditorAddItemSku', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransferEditorAddItemSku', 0),
  (-463343905, -100, 'Transfer Editor Add Item Sku How To Add', 'DialogTransferEditorAddItemSkuHowToAdd', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransferEditorAddItemSkuHowToAdd', 0),
  (-1346530976, -100, 'Transfers', 'DialogTransfers', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransfers', 0),
  (868171888, -100, 'USAe Pay EMV', 'DialogUSAePayEMV', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.DialogUSAePayEMV', 0),
  (845002798, -100, 'USAe Pay Pay Form', 'DialogUSAePayPayForm', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayForm', 0),
  (-1245609451, -100, 'USAe Pay Pay Form Hosted', 'DialogUSAePayPayFormHosted', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayFormHosted', 0),
  (1940330600, -100, 'USAe Pay Pay Form Hosted Ref Num', 'DialogUSAePayPayFormHostedRefNum', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayFormHostedRefNum', 0),
  (-1295070607, -100, 'USAe Pay Pay Form Settings', 'DialogUSAePayPayFormSettings', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayFormSettings', 0),
  (2092566584, -100, 'USAe Pay Payment Method Add', 'DialogUSAePayPaymentMethodAdd', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.creditCardOnFile.DialogUSAePayPaymentMethodAdd', 0),
  (1635238899, -100, 'USAe Pay Transactions', 'DialogUSAePayTransactions', 'com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.transactions.DialogUSAePayTransactions', 0),
  (-1794438603, -100, 'Update Pricing', 'DialogUpdatePricing', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogUpdatePricing', 0),
  (1315147192, -100, 'User Preference Edit', 'DialogUserPreferenceEdit', 'com.solvitor.smoke.pos.gui.dialogs.user.userPreferences.DialogUserPreferenceEdit', 0),
  (-1648250971, -100, 'User Preferences', 'DialogUserPreferences', 'com.solvitor.smoke.pos.gui.dialogs.user.userPreferences.DialogUserPreferences', 0),
  (189205607, -100, 'User Report', 'DialogUserReport', 'com.solvitor.smoke.pos.gui.dialogs.report.DialogUserReport', 0),
  (1682331008, -100, 'Users', 'DialogUsers', 'com.solvitor.smoke.pos.gui.dialogs.user.DialogUsers', 0),
  (1752275850, -100, 'Verify Cash Moving To Safe', 'DialogVerifyCashMovingToSafe', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogVerifyCashMovingToSafe', 0),
  (-518218347, -100, 'Verify Cash Moving To Safe Detailed Verification', 'DialogVerifyCashMovingToSafeDetailedVerification', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogVerifyCashMovingToSafeDetailedVerification', 0),
  (750765029, -100, 'Verify Credit Card Receipts', 'DialogVerifyCreditCardReceipts', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogVerifyCreditCardReceipts', 0),
  (-1369709533, -100, 'Versions', 'DialogVersions', 'com.solvitor.hellasbae.systemmanager.gui.DialogVersions', 0),
  (30149488, -100, 'Versions Editor', 'DialogVersionsEditor', 'com.solvitor.hellasbae.systemmanager.gui.DialogVersionsEditor', 0),
  (2051639003, -100, 'Versions For Store', 'DialogVersionsForStore', 'com.solvitor.hellasbae.systemmanager.gui.DialogVersionsForStore', 0),
  (1053669822, -100, 'View Read Receipts', 'DialogViewReadReceipts', 'com.solvitor.smoke.pos.gui.dialogs.tools.messages.DialogViewReadReceipts', 0),
  (-1051798672, -100, 'View Tax On Item', 'DialogViewTaxOnItem', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTaxOnItem', 0),
  (835431946, -100, 'View Trace Details', 'DialogViewTraceDetails', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTraceDetails', 0),
  (137813735, -100, 'View Trace Logs', 'DialogViewTraceLogs', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTraceLogs', 0),
  (-35199280, -100, 'Virtual Gift Cards', 'DialogVirtualGiftCards', 'com.solvitor.smoke.pos.gui.dialogs.customer.DialogVirtualGiftCards', 0),
  (158299473, -100, 'Voice Module Call Forwarding', 'DialogVoiceModuleCallForwarding', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModuleCallForwarding', 0),
  (1069552444, -100, 'Voice Module Call Forwarding Contacts View Those Receiving', 'DialogVoiceModuleCallForwardingContactsViewThoseReceiving', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModuleCallForwardingContactsViewThoseReceiving', 0),
  (792938235, -100, 'Voice Module Call Forwarding Edit', 'DialogVoiceModuleCallForwardingEdit', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModuleCallForwardingEdit', 0),
  (-303264554, -100, 'Voice Module Call Forwarding Setup Contact Numbers', 'DialogVoiceModuleCallForwardingSetupContactNumbers', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModuleCallForwardingSetupContactNumbers', 0),
  (1605427759, -100, 'Voice Module Call Forwarding Twilml Automated Voice Message', 'DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessage', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessage', 0),
  (2082215028, -100, 'Voice Module Call Forwarding Twilml Automated Voice Message Content Edit', 'DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit', 0),
  (2066158809, -100, 'Voice Module Call Forwarding Twilml Automated Voice Message Edit', 'DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit', 0),
  (799578066, -100, 'Voice Module Phone Numbers', 'DialogVoiceModulePhoneNumbers', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModulePhoneNumbers', 0),
  (-75173632, -100, 'Voice Module Purchase Number', 'DialogVoiceModulePurchaseNumber', 'com.solvitor.modules.voiceModule.gui.DialogVoiceModulePurchaseNumber', 0),
  (-327650116, -100, 'Web Browser', 'DialogWebBrowser', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogWebBrowser', 0),
  (-1052463464, -100, 'Website Advanced Settings', 'DialogWebsiteAdvancedSettings', 'com.solvitor.modules.onlineStoreModule.gui.settings.DialogWebsiteAdvancedSettings', 0),
  (-505045664, -100, 'Website Editor', 'DialogWebsiteEditor', 'com.solvitor.smoke.pos.gui.dialogs.website.DialogWebsiteEditor', 0),
  (-486371417, -100, 'Website Export', 'DialogWebsiteExport', 'com.solvitor.modules.onlineStoreModule.gui.DialogWebsiteExport', 0),
  (-382468501, -100, 'Website Images', 'DialogWebsiteImages', 'com.solvitor.smoke.pos.gui.dialogs.item.DialogWebsiteImages', 0),
  (-1656928767, -100, 'Wholesale Account Edit', 'DialogWholesaleAccountEdit', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountEdit', 0),
  (1124325284, -100, 'Wholesale Account Editor', 'DialogWholesaleAccountEditor', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountEditor', 0),
  (-638960902, -100, 'Wholesale Account Management', 'DialogWholesaleAccountManagement', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountManagement', 0),
  (2067247215, -100, 'Wholesale Account Pricing', 'DialogWholesaleAccountPricing', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountPricing', 0),
  (-1105411303, -100, 'Wholesale Account Pricing Edit', 'DialogWholesaleAccountPricingEdit', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleAccountPricingEdit', 0),
  (-1644486343, -100, 'Wholesale Inventory Invoice Viewer', 'DialogWholesaleInventoryInvoiceViewer', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInventoryInvoiceViewer', 0),
  (-1789407068, -100, 'Wholesale Invoice Editor', 'DialogWholesaleInvoiceEditor', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInvoiceEditor', 0),
  (910082453, -100, 'Wholesale Invoice List', 'DialogWholesaleInvoiceList', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleInvoiceList', 0),
  (1819190491, -100, 'Wholesale Module Main', 'DialogWholesaleModuleMain', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleModuleMain', 0),
  (-290063803, -100, 'Wholesale Module Settings', 'DialogWholesaleModuleSettings', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleModuleSettings', 0),
  (-1326103838, -100, 'Wholesale Payment To Invoice', 'DialogWholesalePaymentToInvoice', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesalePaymentToInvoice', 0),
  (-840214717, -100, 'Wholesale Payments', 'DialogWholesalePayments', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesalePayments', 0),
  (1645029499, -100, 'Wholesale Report AR', 'DialogWholesaleReportAR', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleReportAR', 0),
  (2059034832, -100, 'Wholesale Report Accounts', 'DialogWholesaleReportAccounts', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleReportAccounts', 0),
  (1514134626, -100, 'Wholesale Report Sales', 'DialogWholesaleReportSales', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleReportSales', 0),
  (1524610606, -100, 'Wholesale Report Main', 'DialogWholesaleReport_Main', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleReport_Main', 0),
  (1062000235, -100, 'Wholesale Transactions', 'DialogWholesaleTransactions', 'com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleTransactions', 0),
  (-354250899, -100, 'Wish List', 'DialogWishList', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogWishList', 0),
  (-450425556, -100, 'Wish List Recipient', 'DialogWishListRecipient', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogWishListRecipient', 0),
  (-719542771, -100, 'You Tube Video Editor', 'DialogYouTubeVideoEditor', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogYouTubeVideoEditor', 0),
  (825224859, -100, 'You Tube Viewer Actual', 'DialogYouTubeViewerActual', 'com.solvitor.smoke.pos.gui.dialogs.tools.DialogYouTubeViewerActual', 0),
  (248118946, -100, 'Youtube Setup', 'DialogYoutubeSetup', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogYoutubeSetup', 0);

CREATE TABLE digitalsignature (
  id INT NOT NULL AUTO_INCREMENT,
  dateSigned DATETIME NULL,
  storeId INT NULL,
  userId INT NULL,
  signature MEDIUMTEXT NULL,
  referenceType INT NULL,
  referenceId BIGINT NULL,
  ipAddress VARCHAR(255) NULL,
  computerName VARCHAR(255) NULL,
  title VARCHAR(255) NULL,
  agreement MEDIUMTEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE storestatdefinitions (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  sqlquery TEXT NULL,
  returnType INT NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE storestat (
  id INT NOT NULL AUTO_INCREMENT,
  dt DATETIME NULL,
  statKey INT NULL,
  statValue INT NULL,
  sId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE backupRequest (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  request DATETIME NULL,
  complete DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- What happens to each table of a store database when a copy is refreshed; a release needs a
-- rule for every table (SmokeUtils.checkTableRefreshingRules).
CREATE TABLE tablerefreshingrules (
  id INT NOT NULL AUTO_INCREMENT,
  tableName VARCHAR(255) NULL,
  action TEXT NULL,
  orderIndex INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The help videos and pages of each screen (SmokeUtils.getHelpFiles).
CREATE TABLE helpfile (
  id INT NOT NULL AUTO_INCREMENT,
  functionId INT NULL,
  title TEXT NULL,
  url TEXT NULL,
  displayOrder INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- ----------------------------------------------------------------------
-- Issue reports and messages
-- ----------------------------------------------------------------------

CREATE TABLE issueReports (
  id INT NOT NULL AUTO_INCREMENT,
  dateTime DATETIME NULL,
  releaseId INT NULL,
  releaseOrder INT NULL,
  dueDate DATE NULL,
  accessFunctionId INT NULL,
  accessFunctionName VARCHAR(255) NULL,
  autoCloseDate DATETIME NULL,
  type INT NULL,
  subject VARCHAR(255) NULL,
  content TEXT NULL,
  priority INT NULL,
  status INT NULL,
  hoursToComplete DOUBLE NULL,
  tags TEXT NULL,
  module VARCHAR(255) NULL,
  releaseSubject VARCHAR(255) NULL,
  releaseNotes TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE issueReportNotes (
  id INT NOT NULL AUTO_INCREMENT,
  issueReportId INT NULL,
  storeId INT NULL,
  userId INT NULL,
  dateTime DATETIME NULL,
  readBySupport TINYINT(1) NULL,
  issueReportUserInformationId INT NULL,
  note VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE issueReportUserInformation (
  id INT NOT NULL AUTO_INCREMENT,
  issuereportid INT NULL,
  userid INT NULL,
  storeid INT NULL,
  type INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE messagethreads (
  id INT NOT NULL AUTO_INCREMENT,
  subject VARCHAR(255) NULL,
  dateTime DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE message (
  id INT NOT NULL AUTO_INCREMENT,
  threadId INT NULL,
  datetime DATETIME NULL,
  text TEXT NULL,
  fromStoreId INT NULL,
  fromUserId INT NULL,
  issueReportId INT NULL,
  releaseId INT NULL,
  referenceIdType INT NULL,
  referenceId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE messagerecipient (
  id INT NOT NULL AUTO_INCREMENT,
  messageid INT NULL,
  userId INT NULL,
  storeId INT NULL,
  isRead TINYINT(1) NOT NULL DEFAULT 0,
  isFlagged TINYINT(1) NOT NULL DEFAULT 0,
  isArchived TINYINT(1) NOT NULL DEFAULT 0,
  readDateTime DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- ----------------------------------------------------------------------
-- Master catalogue
-- ----------------------------------------------------------------------

CREATE TABLE masterBrand (
  id INT NOT NULL AUTO_INCREMENT,
  brandName VARCHAR(255) NULL,
  lastUpdated DATETIME NULL,
  notes TEXT NULL,
  contactFirstName VARCHAR(255) NULL,
  contactLastName VARCHAR(255) NULL,
  contactPhone VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  website VARCHAR(255) NULL,
  available TINYINT(1) NULL,
  lookupName VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE masterItem (
  id INT NOT NULL AUTO_INCREMENT,
  lookupId INT NULL,
  name VARCHAR(255) NULL,
  brandId INT NULL,
  itemsPerSku INT NULL,
  itemCost DOUBLE NULL,
  markupToMSRP DOUBLE NULL,
  manfSku VARCHAR(255) NULL,
  manfBarcode BIGINT NULL,
  manfBarcodeSingle BIGINT NULL,
  manfItemsPerSkuX INT NULL,
  manfBarcodeX BIGINT NULL,
  available TINYINT(1) NULL,
  updatedOn DATETIME NULL,
  legit TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE masterMetaData (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE masterItemMetaData (
  id INT NOT NULL AUTO_INCREMENT,
  itemId INT NULL,
  metaDataId INT NULL,
  valueDouble DOUBLE NULL,
  valueInt INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE masterItemSuggestion (
  id INT NOT NULL AUTO_INCREMENT,
  masterItemId INT NULL,
  storeId INT NULL,
  userId INT NULL,
  firstReported DATETIME NULL,
  lastReported DATETIME NULL,
  valueKey INT NULL,
  valueString VARCHAR(255) NULL,
  valueInteger INT NULL,
  valueDouble DOUBLE NULL,
  valueLong BIGINT NULL,
  handled TINYINT(1) NULL,
  notes TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE drewEstateBrands (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  brandId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE drewEstateDDRPItems (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  itemId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- ----------------------------------------------------------------------
-- SMS
-- ----------------------------------------------------------------------

CREATE TABLE smsStoreStatus (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  storeState VARCHAR(255) NULL,
  storeName VARCHAR(255) NULL,
  allowedSendingMessage TINYINT(1) NULL,
  allowedSendingCampaign TINYINT(1) NULL,
  mpsAllotted DOUBLE NULL,
  campaignCurrentlySending TINYINT(1) NULL,
  campaignMessagesCount INT NULL,
  campaignMessagesSent INT NULL,
  bwRegistrationComplete TINYINT(1) NULL,
  bwPhoneNumber BIGINT NULL,
  bwSiteId INT NULL,
  bwLocationId INT NULL,
  bwTCR_CampaignRegistryId VARCHAR(255) NULL,
  bwTCR_BrandId VARCHAR(255) NULL,
  toroApiKey VARCHAR(255) NULL,
  bulkCellProviderLookupComplete TINYINT(1) NULL,
  legacyCampaignSent TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE smsRegisteredStore (
  id INT NOT NULL AUTO_INCREMENT,
  storeId INT NULL,
  storeName VARCHAR(255) NULL,
  storePhoneNumber BIGINT NULL,
  storeStreetNumber VARCHAR(255) NULL,
  storeStreet VARCHAR(255) NULL,
  storeCity VARCHAR(255) NULL,
  storeState VARCHAR(255) NULL,
  storeZip VARCHAR(255) NULL,
  storeCountry VARCHAR(255) NULL,
  businessIdentity VARCHAR(255) NULL,
  businessType VARCHAR(255) NULL,
  companyType VARCHAR(255) NULL,
  stockTickerAndExchange VARCHAR(255) NULL,
  businessRegistrationName VARCHAR(255) NULL,
  businessRegistrationNumberTaxEIN VARCHAR(255) NULL,
  businessRegistrationType VARCHAR(255) NULL,
  industry VARCHAR(255) NULL,
  website VARCHAR(255) NULL,
  regionsOfOperation TEXT NULL,
  ownerFirstName VARCHAR(255) NULL,
  ownerLastName VARCHAR(255) NULL,
  ownerEmail VARCHAR(255) NULL,
  ownerTitle VARCHAR(255) NULL,
  ownerPhoneNumber VARCHAR(255) NULL,
  ownerJobPosition VARCHAR(255) NULL,
  valid TINYINT(1) NULL,
  invoiced TINYINT(1) NULL,
  bwSiteId INT NULL,
  bwLocationId INT NULL,
  bwCampaignRegistryId VARCHAR(255) NULL,
  bwPhoneNumber BIGINT NULL,
  bwPhoneNumberOrderId VARCHAR(255) NULL,
  bwTCR_BrandId VARCHAR(255) NULL,
  bwTCR_CspId VARCHAR(255) NULL,
  bwTCR_UniversalEIN VARCHAR(255) NULL,
  numberLinked TINYINT(1) NULL,
  toroApiKey VARCHAR(255) NULL,
  allowed TINYINT(1) NULL,
  allowedCampaign TINYINT(1) NULL,
  mpsAllotted DOUBLE NULL,
  campaignCurrentlySending TINYINT(1) NULL,
  campaignMessagesCount INT NULL,
  campaignMessagesSent INT NULL,
  bwPhoneNumberOrderRequestedNumber BIGINT NULL,
  bwCampaignRegistryStatus INT NULL,
  registered TINYINT(1) NULL,
  registeredNotes TEXT NULL,
  registeredDate DATETIME NULL,
  sidSubAccount VARCHAR(255) NULL,
  sidMessageService VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE smsRegisteredStoreIpAddress (
  id INT NOT NULL AUTO_INCREMENT,
  ipAddress VARCHAR(255) NULL,
  added DATETIME NULL,
  submitted DATETIME NULL,
  approved DATETIME NULL,
  smsRegisteredStoreId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE smsMDR (
  id INT NOT NULL AUTO_INCREMENT,
  year INT NULL,
  month INT NULL,
  type VARCHAR(255) NULL,
  status VARCHAR(255) NULL,
  description TEXT NULL,
  reportId VARCHAR(255) NULL,
  filename VARCHAR(255) NULL,
  billed TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE smsMDRDetails (
  id INT NOT NULL AUTO_INCREMENT,
  type INT NULL,
  messageId VARCHAR(255) NULL,
  direction VARCHAR(255) NULL,
  source BIGINT NULL,
  destination BIGINT NULL,
  dateTime DATETIME NULL,
  errorCode VARCHAR(255) NULL,
  messageSegments INT NULL,
  segmentNumber INT NULL,
  messageLength INT NULL,
  billable TINYINT(1) NULL,
  sourceCountry VARCHAR(255) NULL,
  sourceState VARCHAR(255) NULL,
  sourceLata VARCHAR(255) NULL,
  destinationCountry VARCHAR(255) NULL,
  destinationState VARCHAR(255) NULL,
  destinationLata VARCHAR(255) NULL,
  messageClass VARCHAR(255) NULL,
  campaignId VARCHAR(255) NULL,
  dlrCode INT NULL,
  mdrId VARCHAR(255) NULL,
  messageStatus VARCHAR(255) NULL,
  carrierName VARCHAR(255) NULL,
  locationId INT NULL,
  campaignClass VARCHAR(255) NULL,
  storeId INT NULL,
  smsMDRId INT NULL,
  hbInvoiceId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE blockedEmailsForSystemSms (
  id INT NOT NULL AUTO_INCREMENT,
  email VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- ----------------------------------------------------------------------
-- CRM and contacts
-- ----------------------------------------------------------------------

CREATE TABLE crmLeadStore (
  id INT NOT NULL AUTO_INCREMENT,
  storeName VARCHAR(255) NULL,
  status1 INT NULL,
  status2 INT NULL,
  status3 INT NULL,
  priority INT NULL,
  notes TEXT NULL,
  city VARCHAR(255) NULL,
  state VARCHAR(255) NULL,
  proposalLink VARCHAR(255) NULL,
  previousCompany INT NULL,
  discoveryMethod INT NULL,
  active TINYINT(1) NULL,
  storeId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmLeadStoreContact (
  id INT NOT NULL AUTO_INCREMENT,
  firstName VARCHAR(255) NULL,
  lastName VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  phoneNumber VARCHAR(50) NULL,
  notes TEXT NULL,
  title INT NULL,
  active TINYINT(1) NULL,
  crmLeadStoreId INT NULL,
  defaultContact TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmStatus (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  level INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmDiscoveryMethod (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  level INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmPreviousCompany (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  level INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmStatusProfile (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  displayOrder INT NULL,
  defaultOption TINYINT(1) NULL,
  active TINYINT(1) NULL,
  userId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmStatusProfileLink (
  id INT NOT NULL AUTO_INCREMENT,
  crmStatusId INT NULL,
  crmStatusProfileId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmLog (
  id INT NOT NULL AUTO_INCREMENT,
  crmLeadStoreId INT NULL,
  crmLeadStoreContactId INT NULL,
  start DATETIME NULL,
  end DATETIME NULL,
  initiatedBy INT NULL,
  logType INT NULL,
  notes TEXT NULL,
  taskId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmLogType (
  id INT NOT NULL AUTO_INCREMENT,
  logType VARCHAR(255) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  autoScheduleTaskTypeId INT NULL,
  autoScheduleTaskDays INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmPriority (
  id INT NOT NULL AUTO_INCREMENT,
  priority VARCHAR(100) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmTaskPriority (
  id INT NOT NULL AUTO_INCREMENT,
  priority VARCHAR(100) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmTask (
  id INT NOT NULL AUTO_INCREMENT,
  crmLeadStoreId INT NULL,
  crmLeadStoreContactId INT NULL,
  taskDate DATETIME NULL,
  complete TINYINT(1) NULL,
  type INT NULL,
  priority INT NULL,
  notes TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmTaskNotice (
  id INT NOT NULL AUTO_INCREMENT,
  crmTaskId INT NULL,
  dateTime DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmTaskType (
  id INT NOT NULL AUTO_INCREMENT,
  taskType VARCHAR(255) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmTitle (
  id INT NOT NULL AUTO_INCREMENT,
  title VARCHAR(255) NULL,
  displayOrder INT NULL,
  active TINYINT(1) NULL,
  defaultOption TINYINT(1) NULL,
  backgroundRGB INT NULL,
  foregroundRGB INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contact (
  id INT NOT NULL AUTO_INCREMENT,
  companyName VARCHAR(255) NULL,
  companyNameDBA VARCHAR(255) NULL,
  firstName VARCHAR(255) NULL,
  lastName VARCHAR(255) NULL,
  title VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  address1 VARCHAR(255) NULL,
  address2 VARCHAR(255) NULL,
  city VARCHAR(255) NULL,
  state VARCHAR(255) NULL,
  postalCode VARCHAR(255) NULL,
  country VARCHAR(255) NULL,
  phoneStore BIGINT NULL,
  phoneCell BIGINT NULL,
  type VARCHAR(100) NULL,
  industry INT NULL,
  referral VARCHAR(255) NULL,
  lastContact DATETIME NULL,
  active TINYINT(1) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmColdLeadMessage (
  id INT NOT NULL AUTO_INCREMENT,
  sent DATETIME NULL,
  subject VARCHAR(255) NULL,
  message TEXT NULL,
  notes TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE crmColdLeadMessageToContact (
  id INT NOT NULL AUTO_INCREMENT,
  crmColdLeadId INT NULL,
  crmColdLeadMessageId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE regionToTimezone (
  id INT NOT NULL AUTO_INCREMENT,
  state VARCHAR(50) NULL,
  timezoneId INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE timezone (
  id INT NOT NULL AUTO_INCREMENT,
  timezone VARCHAR(255) NULL,
  adjustment INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----------------------------------------------------------------------
-- Tables filled by buildMainStationAndStationCountTables
-- ----------------------------------------------------------------------

CREATE TABLE stationconfig_mainStations LIKE stationconfig;

CREATE TABLE stationconfig_stationCount (
  storeId INT NOT NULL,
  stationCount INT NOT NULL,
  PRIMARY KEY (storeId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----------------------------------------------------------------------
-- Stored procedures
-- ----------------------------------------------------------------------

DELIMITER $$

CREATE PROCEDURE buildMainStationAndStationCountTables()
BEGIN
  DELETE FROM stationconfig_mainStations;
  INSERT INTO stationconfig_mainStations SELECT * FROM stationconfig WHERE isMainStation = 1;
  DELETE FROM stationconfig_stationCount;
  INSERT INTO stationconfig_stationCount (storeId, stationCount)
    SELECT storeid, count(*) FROM stationconfig WHERE storeid IS NOT NULL GROUP BY storeid;
END$$

CREATE PROCEDURE getStationCount()
BEGIN
  SELECT storeId, stationCount FROM stationconfig_stationCount ORDER BY storeId;
END$$

CREATE PROCEDURE stationUpdateScheduleGetMainStationLatestSuccess()
BEGIN
  SELECT u.* FROM updateSchedule u
   WHERE u.id IN (SELECT max(u2.id) FROM updateSchedule u2, stationconfig s
                   WHERE s.id = u2.configId AND s.isMainStation = 1 AND u2.updatedOn IS NOT NULL
                   GROUP BY u2.configId);
END$$

CREATE PROCEDURE stationUpdateScheduleLatestForAll()
BEGIN
  SELECT u.* FROM updateSchedule u
   WHERE u.id IN (SELECT max(u2.id) FROM updateSchedule u2 GROUP BY u2.configId);
END$$

DELIMITER ;
