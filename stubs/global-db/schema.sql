-- Stand-in for the maker's central ("global") MySQL database, which cannot be had here.
--
-- The program reaches it through DatabaseAccessGlobal (station configs and licences, modules and
-- support plans, billing, versions and update queries, issue reports, messages, the master
-- catalogue, SMS, CRM and the users shared by all stores). This file holds only the tables,
-- columns and stored procedures that the program's SQL against that database uses, and no rows:
-- no licence, no station config and no module subscription, so the licence check at start-up
-- keeps refusing and every module / billing check answers unpaid.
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

CREATE TABLE userPreferenceGroup (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  orderIndex INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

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

CREATE TABLE accessfunctions (
  id INT NOT NULL AUTO_INCREMENT,
  accessFunctionGroupId INT NULL,
  name VARCHAR(255) NULL,
  systemName VARCHAR(255) NULL,
  description TEXT NULL,
  displayOrder INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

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
