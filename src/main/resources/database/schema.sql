-- Database of the store (the local "pos" database): every table and column the program's SQL uses.
--
-- Load into an empty database, e.g.
--   mariadb -uroot -h127.0.0.1 -e 'CREATE DATABASE smoke'
--   mariadb -uroot -h127.0.0.1 smoke < src/main/resources/database/schema.sql
-- and name that database in ./data/hb.properties (pos_database_schema).
--
-- Every table has an INT AUTO_INCREMENT id (negative ids are used for the system rows below);
-- the other columns are NULL-able and typed after what the code sets and reads.
-- Table names are case-sensitive on servers with lower_case_table_names=0, and the code spells
-- some tables more than one way (itemsku/itemSku, productType/producttype ...): each table is
-- created under its most used spelling and the other spellings are views over it (section 2,
-- created only when the server has lower_case_table_names=0; with 1 every spelling already
-- reaches the table).
-- Section 3 holds the rows the code expects to exist; the rows of a fresh store's defaults (rewards program,
-- analytic modes, message types, settings) stand right after their tables' CREATE TABLE.

SET NAMES utf8mb4;
SET FOREIGN_KEY_CHECKS = 0;

-- ------------------------------------------------------------------------------------------
-- 1. Tables
-- ------------------------------------------------------------------------------------------

CREATE TABLE `accessfunctiongroups` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `groupName` VARCHAR(255) NULL,
  `groupDescription` TEXT NULL,
  `displayOrder` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accessfunctionrequest` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `functionId` INT NULL,
  `accessKey` VARCHAR(255) NULL,
  `accessLevelToReceiveAccess` INT NULL,
  `userIdThatRequested` INT NULL,
  `reason` TEXT NULL,
  `dateRequested` DATETIME NULL,
  `dateProcessed` DATETIME NULL,
  `userIdThatProcessed` INT NULL,
  `result` TINYINT(1) NULL,
  `resultReason` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accessfunctions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accessFunctionGroupId` INT NULL,
  `name` VARCHAR(255) NULL,
  `systemName` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `displayOrder` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


-- The access refusal screen (DialogAccessLevelsFailure) is for every user: it is the screen a refused user is shown,
-- and it asks for access to itself before it shows (SMoKEDialog.setVisible). Like the other screens of the store's
-- All Access group (section 3) it is here before SystemAccess first reads that group.
INSERT INTO `accessfunctions` (`id`, `accessFunctionGroupId`, `name`, `systemName`, `description`, `displayOrder`) VALUES
  (1947564943, 0, 'DialogAccessLevelsFailure', 'DialogAccessLevelsFailure', 'com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessLevelsFailure', 0);

CREATE TABLE `accesslevelfunctions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `functionId` INT NULL,
  `accessLevelId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accesslevels` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accessLevel` INT NULL,
  `accessName` VARCHAR(255) NULL,
  `maxDiscount` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `account` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountId` VARCHAR(255) NULL,
  `firstname` VARCHAR(255) NULL,
  `lastname` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `instagramHandle` TEXT NULL,
  `phoneNumber` VARCHAR(255) NULL,
  `cellProvider` INT NULL,
  `isCellPhone` TINYINT(1) NULL,
  `lastFourPhoneNumber` INT NULL,
  `membershipLevel` INT NULL,
  `isActive` TINYINT(1) NULL,
  `isFather` TINYINT(1) NULL,
  `isMother` TINYINT(1) NULL,
  `isMarried` TINYINT(1) NULL,
  `maxcreditallowed` DOUBLE NULL,
  `credit` DOUBLE NULL,
  `notes` TEXT NULL,
  `usaepayAccountNumber` INT NULL,
  `allowAccountToIgnoreMaxItemDiscounts` TINYINT(1) NULL,
  `notifyOnArrival` TINYINT(1) NULL,
  `notifyOnArrivalNotes` TEXT NULL,
  `pin` TEXT NULL,
  `allowManuallyInputtedBirthdaysToCountTowardsScans` TINYINT(1) NULL,
  `defaultBilling` INT NULL,
  `defaultShipping` INT NULL,
  `wooCommerceId` BIGINT NULL,
  `roundingPreferenceMethod` INT NULL,
  `roundingPreferenceRoundToAmount` INT NULL,
  `roundingPreferencePaymentType` INT NULL,
  `roundingPreferenceMethodCash` INT NULL,
  `roundingPreferenceRoundToAmountCash` INT NULL,
  `roundingPreferenceMethodCredit` INT NULL,
  `roundingPreferenceRoundToAmountCredit` INT NULL,
  `transactionNote` TEXT NULL,
  `rewardsProgram` INT NULL,
  `lockerNumber` TEXT NULL,
  `smsConsentToReceive` TINYINT(1) NULL,
  `smsConsentToReceiveDate` DATETIME NULL,
  `virtualGiftCardAvailable` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountbirthdayscans` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountId` INT NULL,
  `userId` INT NULL,
  `birthday` DATE NULL,
  `scannedTimestamp` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountconsent` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `commConsentDate` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountdata` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `questionId` INT NULL,
  `accountId` INT NULL,
  `userId` INT NULL,
  `result` INT NULL,
  `ts` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountdiscount` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountId` INT NULL,
  `productType` INT NULL,
  `unitType` INT NULL,
  `discountLevel` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountImportantDate` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountId` INT NULL,
  `date` DATE NULL,
  `name` VARCHAR(255) NULL,
  `notes` TEXT NULL,
  `addedByUserId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pId` INT NULL,
  `itemId` INT NULL,
  `total` DOUBLE NULL,
  `quantity` INT NULL,
  `itemName` VARCHAR(255) NULL,
  `pointsUsed` INT NULL,
  `salesEmployeeId` INT NULL,
  `taxExempt` TINYINT(1) NULL,
  `discountAmount` DOUBLE NULL,
  `dateTime` DATETIME NULL,
  `productTypeId` INT NULL,
  `profit` DOUBLE NULL,
  `notes` TEXT NULL,
  `itemSkuItemsPerSku` INT NULL,
  `itemSkuId` INT NULL,
  `itemSkuQuantity` INT NULL,
  `itemSkuRetail` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `updated` TINYINT(1) NULL,
  `itemRetail` DOUBLE NULL,
  `discountType` TEXT NULL,
  `discountPercentage` DOUBLE NULL,
  `costForTaxCalculation` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `totalWithTax` DOUBLE NULL,
  `discountReason` TEXT NULL,
  `itemType` INT NULL,
  `datePaid` DATETIME NULL,
  `paidTransactionId` INT NULL,
  `paidTransactionLineItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountitemtax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionLineItemId` INT NULL,
  `taxId` INT NULL,
  `numberOfItems` INT NULL,
  `productType` INT NULL,
  `amountForCalculation` DOUBLE NULL,
  `taxToCompound` DOUBLE NULL,
  `taxAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountreviewtastingnotes` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `tastingNoteId` INT NULL,
  `accountId` INT NULL,
  `reviewId` INT NULL,
  `amount` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accountsmscounter` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `phoneNumber` BIGINT NULL,
  `sinceLastStopHelp` INT NULL,
  `total` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `accounttemp` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `phoneNumber` BIGINT NULL,
  `firstName` VARCHAR(255) NULL,
  `lastName` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `address` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `street1` TEXT NULL,
  `street2` TEXT NULL,
  `city` VARCHAR(255) NULL,
  `state` VARCHAR(255) NULL,
  `zip` VARCHAR(255) NULL,
  `country` VARCHAR(255) NULL,
  `active` TINYINT(1) NULL,
  `notes` TEXT NULL,
  `referenceType` INT NULL,
  `referenceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `adminpasswordrequests` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `password` INT NULL,
  `requestedReason` TEXT NULL,
  `requestedUserId` INT NULL,
  `requestedDate` DATETIME NULL,
  `requestedFunctionId` INT NULL,
  `usedReason` TEXT NULL,
  `usedUserId` INT NULL,
  `usedDate` DATETIME NULL,
  `usedFunctionId` INT NULL,
  `validUse` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `analyticOrderDetails` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `itemsPerUnit` INT NULL,
  `originalCostPerUnit` DOUBLE NULL,
  `adjustmentType` VARCHAR(1) NULL,
  `adjustmentDollars` DOUBLE NULL,
  `adjustmentPercentage` DOUBLE NULL,
  `adjustmentReason` TEXT NULL,
  `costPerUnit` DOUBLE NULL,
  `quantity` INT NULL,
  `subtotalCost` DOUBLE NULL,
  `fet` TEXT NULL,
  `totalCost` DOUBLE NULL,
  `parentId` INT NULL,
  `createdOnPurchaseOrderId` INT NULL,
  `fulfilledOnPurchaseOrderId` INT NULL,
  `invoiceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `analyticpurchaseorder` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `companyInvoiceId` VARCHAR(255) NULL,
  `notes` TEXT NULL,
  `total` DOUBLE NULL,
  `dateOrderPlaced` DATE NULL,
  `dateOrderReceived` DATETIME NULL,
  `dateInvoice` DATE NULL,
  `orderVerifiedBy` INT NULL,
  `orderPlacedBy` INT NULL,
  `orderReceivedBy` INT NULL,
  `status` VARCHAR(255) NULL,
  `emailSent` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `analyticsellingmode` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `description` TEXT NULL,
  `analyticSellingMode` INT NULL,
  `retailMin` DOUBLE NULL,
  `retailMid` DOUBLE NULL,
  `retailHigh` DOUBLE NULL,
  `retailMax` DOUBLE NULL,
  `lessThanEqualGoesToLow` DOUBLE NULL,
  `greaterThanEqualGoesToHigh` DOUBLE NULL,
  `groupingValueMid` DOUBLE NULL,
  `groupingValueHigh` DOUBLE NULL,
  `defaultMode` TINYINT(1) NULL,
  `autoPrintAtClockIn` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The store's default analytic selling mode (SmokeUtils.getAnalyticModeSelling), the system mode -1 that a new
-- ordering mode names, with the values the mode editor gives a new mode: overstocked, the retail cut-offs 7, 10, 14
-- and 23, the strengths 3 and 5.
INSERT INTO `analyticsellingmode` (`id`, `description`, `analyticSellingMode`, `retailMin`, `retailMid`, `retailHigh`, `retailMax`, `lessThanEqualGoesToLow`, `greaterThanEqualGoesToHigh`, `groupingValueMid`, `groupingValueHigh`, `defaultMode`, `autoPrintAtClockIn`) VALUES
  (-1, 'Default', 0, 7, 10, 14, 23, 3, 5, 3, 5, 1, 1);

CREATE TABLE `backorders` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `itemsPerUnit` INT NULL,
  `originalCostPerUnit` DOUBLE NULL,
  `adjustmentType` VARCHAR(1) NULL,
  `adjustmentDollars` DOUBLE NULL,
  `adjustmentPercentage` DOUBLE NULL,
  `adjustmentReason` TEXT NULL,
  `costPerUnit` DOUBLE NULL,
  `quantity` INT NULL,
  `subtotalCost` DOUBLE NULL,
  `fet` TEXT NULL,
  `totalCost` DOUBLE NULL,
  `parentId` INT NULL,
  `createdOnPurchaseOrderId` INT NULL,
  `fulfilledOnPurchaseOrderId` INT NULL,
  `invoiceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `backupRequest` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `request` DATETIME NULL,
  `complete` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `backups` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `fileTag` TEXT NULL,
  `reason` TEXT NULL,
  `status` INT NULL,
  `versionId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `bank` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `stationId` INT NULL,
  `description` TEXT NULL,
  `type` INT NULL,
  `amount` DOUBLE NULL,
  `notes` TEXT NULL,
  `payrollEmployeeId` INT NULL,
  `recordingEmployeeId` INT NULL,
  `tag` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `blockedEmailsForSystemSms` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `email` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `body` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `value` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `brand` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `wooCommerceId` BIGINT NULL,
  `name` VARCHAR(255) NULL,
  `receiptName` VARCHAR(255) NULL,
  `image` TEXT NULL,
  `markupToMSRP` DOUBLE NULL,
  `markupToRetail` DOUBLE NULL,
  `active` TINYINT(1) NULL,
  `lookupName` VARCHAR(255) NULL,
  `masterBrandId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `brandLine` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `lineName` VARCHAR(255) NULL,
  `brandId` INT NULL,
  `factoryId` INT NULL,
  `description` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `callforwardingactions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mode` INT NULL,
  `automaticAtOpenType` INT NULL,
  `automaticAtOpenId` INT NULL,
  `automaticAtCloseType` INT NULL,
  `automaticAtCloseId` INT NULL,
  `temporaryType` INT NULL,
  `temporaryId` INT NULL,
  `temporaryExpiration` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `callforwardingcontact` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `active` TINYINT(1) NULL,
  `name` VARCHAR(255) NULL,
  `phoneNumber` BIGINT NULL,
  `accountId` INT NULL,
  `onlyWhenClockedIn` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cellprovider` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `provider` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cellproviderlookup` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `phoneNumber` BIGINT NULL,
  `accountId` INT NULL,
  `requestId` VARCHAR(255) NULL,
  `status` INT NULL,
  `provider` VARCHAR(255) NULL,
  `mobile` TINYINT(1) NULL,
  `ordered` DATETIME NULL,
  `fulfilled` DATETIME NULL,
  `userId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `CheckListHistory` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `datetime` DATETIME NULL,
  `date` DATE NULL,
  `dow` TEXT NULL,
  `openClose` TEXT NULL,
  `employeeId` INT NULL,
  `action` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `checklistitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dow` TEXT NULL,
  `text` TEXT NULL,
  `orderInList` INT NULL,
  `active` TINYINT(1) NULL,
  `openClose` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cigar` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `length` DOUBLE NULL,
  `ringGauge` INT NULL,
  `color` INT NULL,
  `strength` INT NULL,
  `brandId` INT NULL,
  `brandLineId` INT NULL,
  `body` INT NULL,
  `notes` TEXT NULL,
  `shape` INT NULL,
  `rating` DOUBLE NULL,
  `active` TINYINT(1) NULL,
  `productType` INT NULL,
  `reprintLabel` TINYINT(1) NULL,
  `onReceivingPOPrintItemSkuLabels` TINYINT(1) NULL,
  `onReceivingPOPrintIndividualItemLabels` TINYINT(1) NULL,
  `isAllowedToBePurchased` TINYINT(1) NULL,
  `position` INT NULL,
  `positionProductType` INT NULL,
  `image` TEXT NULL,
  `searchTerms` TEXT NULL,
  `lookupId` INT NULL,
  `receiptName` VARCHAR(255) NULL,
  `guiDisplayText` TEXT NULL,
  `ageRequirement` INT NULL,
  `eligibleForRewards` TINYINT(1) NULL,
  `markupToMSRP` DOUBLE NULL,
  `markupToRetail` DOUBLE NULL,
  `masterItemId` INT NULL,
  `availableOnWebsite` TINYINT(1) NULL,
  `doInventory` TINYINT(1) NULL,
  `inventoryComplete` TINYINT(1) NULL,
  `sellable` TINYINT(1) NULL,
  `recommendable` TINYINT(1) NULL,
  `doAnalytics` TINYINT(1) NULL,
  `provideCostRetailAtTransaction` TINYINT(1) NULL,
  `transactionNote` TEXT NULL,
  `sku` VARCHAR(255) NULL,
  `wooCommercePermalink` TEXT NULL,
  `targetInventory` INT NULL,
  `coststick` DOUBLE NULL,
  `retailStick` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cigarbinder` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `cigarId` INT NULL,
  `countryId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cigarcountry` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `cigarId` INT NULL,
  `countryId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cigarfiller` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `cigarId` INT NULL,
  `countryId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cigarwrapper` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `cigarId` INT NULL,
  `countryId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `color` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `value` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `commission` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` VARCHAR(255) NULL,
  `idForCommission` INT NULL,
  `idForCommissionType` INT NULL,
  `value` DOUBLE NULL,
  `value2` DOUBLE NULL,
  `value3` DOUBLE NULL,
  `active` TINYINT(1) NULL,
  `start` DATETIME NULL,
  `end` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `commissionentry` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `commissionResultId` INT NULL,
  `employeeId` INT NULL,
  `commission` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `commissionresult` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `transactionId` INT NULL,
  `transactionLineItemId` INT NULL,
  `commission` DOUBLE NULL,
  `commissionRule` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `company` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `website` TEXT NULL,
  `streetAddress` TEXT NULL,
  `city` VARCHAR(255) NULL,
  `state` VARCHAR(255) NULL,
  `zip` VARCHAR(255) NULL,
  `officeNumber` TEXT NULL,
  `officeContactFirstName` VARCHAR(255) NULL,
  `officeContactLastName` VARCHAR(255) NULL,
  `accountNumber` TEXT NULL,
  `autoOrderingType` INT NULL,
  `analyticIntervalType` TEXT NULL,
  `analyticIntervalValue` TEXT NULL,
  `orderIntervalTypeGroup1` TEXT NULL,
  `orderIntervalValueGroup1` INT NULL,
  `orderIntervalThresholdGroup1` INT NULL,
  `orderIntervalTypeGroup2` TEXT NULL,
  `orderIntervalValueGroup2` INT NULL,
  `orderIntervalThresholdGroup2` INT NULL,
  `orderIntervalTypeGroup3` TEXT NULL,
  `orderIntervalValueGroup3` INT NULL,
  `orderIntervalThresholdGroup3` INT NULL,
  `desiredProfileGroup1` INT NULL,
  `desiredProfileGroup2` INT NULL,
  `desiredProfileGroup3` INT NULL,
  `useProductTypeForSkuRankings` TINYINT(1) NULL,
  `notes` TEXT NULL,
  `autoGenerateAnalyticOrders` TINYINT(1) NULL,
  `allowBackorders` TINYINT(1) NULL,
  `includeTradeShow` TINYINT(1) NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `companyanalyticordermode` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `defaultMode` TINYINT(1) NULL,
  `minAmountToCreatePurchaseOrder` DOUBLE NULL,
  `companyAnalyticParameterDefaultsGroup1` INT NULL,
  `companyAnalyticParameterDefaultsGroup2` INT NULL,
  `companyAnalyticParameterDefaultsGroup3` INT NULL,
  `analyticSellingModeId` INT NULL,
  `productTypeRanking` TINYINT(1) NULL,
  `group1` INT NULL,
  `group2` INT NULL,
  `group3` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The store's default analytic ordering mode (SmokeUtils.getAnalyticModeOrdering), a system mode (negative id, which
-- the mode viewer will not delete) with what the mode editor gives a new mode: orders from 1000.00, the reorder
-- parameters -1, -2 and -3 for its groups (top 20 %, middle 60 %, bottom 20 %) and the selling mode -1.
INSERT INTO `companyanalyticordermode` (`id`, `name`, `defaultMode`, `minAmountToCreatePurchaseOrder`, `companyAnalyticParameterDefaultsGroup1`, `companyAnalyticParameterDefaultsGroup2`, `companyAnalyticParameterDefaultsGroup3`, `analyticSellingModeId`, `productTypeRanking`, `group1`, `group2`, `group3`) VALUES
  (-1, 'SMART ORDERING MODE', 1, 1000, -1, -2, -3, -1, 1, 20, 60, 20);

CREATE TABLE `companyanalyticordermodecompanyspecific` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `companyAnalyticOrderModeId` INT NULL,
  `minAmountToCreatePurchaseOrder` DOUBLE NULL,
  `companyAnalyticParameterDefaultsGroup1` INT NULL,
  `companyAnalyticParameterDefaultsGroup2` INT NULL,
  `companyAnalyticParameterDefaultsGroup3` INT NULL,
  `group1` INT NULL,
  `group2` INT NULL,
  `group3` INT NULL,
  `analyticSellingModeId` INT NULL,
  `productTypeRanking` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `companyanalyticparameters` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `useAnalytics` TINYINT(1) NULL,
  `alwaysMeetDesired` TINYINT(1) NULL,
  `burnRateType` TEXT NULL,
  `burnRateValue` TEXT NULL,
  `reorderDays` INT NULL,
  `addOnBoxThreshold` INT NULL,
  `desiredProfileGroup` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The system reorder parameters of the ordering mode's three groups (ids -1, -2, -3, as a new mode names them), with
-- the ordering an imported vendor gets (VendorForImport): the burn rate of the last 60 days, group 1 ordering for the
-- next 60 days with an add-on box from 50 %, groups 2 and 3 for the next 15 days from 90 %.
INSERT INTO `companyanalyticparameters` (`id`, `name`, `useAnalytics`, `alwaysMeetDesired`, `burnRateType`, `burnRateValue`, `reorderDays`, `addOnBoxThreshold`, `desiredProfileGroup`) VALUES
  (-1, 'Group 1 - Top', 1, 0, 'LAST_X_DAYS', '60', 60, 50, NULL),
  (-2, 'Group 2 - Mid', 1, 0, 'LAST_X_DAYS', '60', 15, 90, NULL),
  (-3, 'Group 3 - Bottom', 1, 0, 'LAST_X_DAYS', '60', 15, 90, NULL);

CREATE TABLE `companybrand` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `brandId` INT NULL,
  `companyId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `companypayment` (
  `orderType` INT NULL,
  `notes` TEXT NULL,
  `referenceNumber` TEXT NULL,
  `dateTime` DATETIME NULL,
  `companyId` INT NULL,
  `paymentType` INT NULL,
  `userId` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `orderId` INT NULL,
  `log` TEXT NULL,
  `amount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `companypricing` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `indicatorType` INT NULL,
  `indicatorId` INT NULL,
  `adjustmentType` INT NULL,
  `adjustmentAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `complimentary` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `userId` INT NULL,
  `remainingValue` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `consentuser` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `consentId` INT NULL,
  `dateTime` DATETIME NULL,
  `userId` INT NULL,
  `consent` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `consumableinventory` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `lastInventoried` DATETIME NULL,
  `name` VARCHAR(255) NULL,
  `dow` TEXT NULL,
  `weeklyFrequency` INT NULL,
  `dom` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `consumablenoninventoryitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `consumableInventoryId` INT NULL,
  `name` VARCHAR(255) NULL,
  `quantityDesired` DOUBLE NULL,
  `unitType` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `contact` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyName` VARCHAR(255) NULL,
  `companyNameDBA` TEXT NULL,
  `firstName` VARCHAR(255) NULL,
  `lastName` VARCHAR(255) NULL,
  `title` TEXT NULL,
  `email` VARCHAR(255) NULL,
  `address1` TEXT NULL,
  `address2` TEXT NULL,
  `city` VARCHAR(255) NULL,
  `state` VARCHAR(255) NULL,
  `postalCode` TEXT NULL,
  `country` VARCHAR(255) NULL,
  `phoneStore` BIGINT NULL,
  `phoneCell` BIGINT NULL,
  `type` VARCHAR(255) NULL,
  `industry` INT NULL,
  `referral` TEXT NULL,
  `lastContact` DATETIME NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `country` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `abbreviation` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `systemCountry` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `coupon` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `code` VARCHAR(255) NULL,
  `couponText` TEXT NULL,
  `accountId` INT NULL,
  `phoneNumber` BIGINT NULL,
  `description` TEXT NULL,
  `allowedProductType` TEXT NULL,
  `allowedProductIds` TEXT NULL,
  `restrictedProductType` TEXT NULL,
  `restrictedProductIds` TEXT NULL,
  `discount` DOUBLE NULL,
  `discountMaximum` DOUBLE NULL,
  `discountType` INT NULL,
  `requiredTransactionAmount` DOUBLE NULL,
  `usesRemaining` INT NULL,
  `startDate` DATETIME NULL,
  `expirationDate` DATETIME NULL,
  `allowedStartTime` TIME NULL,
  `allowedEndTime` TIME NULL,
  `allowedDayOfWeek` TEXT NULL,
  `valid` TINYINT(1) NULL,
  `requirePhoneNumberToUse` TINYINT(1) NULL,
  `maxUsesPerPhoneNumber` INT NULL,
  `allowOtherDiscounts` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `couponwordlist` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `word` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `creditcardaccount` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` INT NULL,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `input1` TEXT NULL,
  `input2` TEXT NULL,
  `input3` TEXT NULL,
  `input4` TEXT NULL,
  `input5` TEXT NULL,
  `processingMethod` INT NULL,
  `live` TINYINT(1) NULL,
  `start` DATETIME NULL,
  `end` DATETIME NULL,
  `active` TINYINT(1) NULL,
  `gatewayId` INT NULL,
  `gatewayMerchantId` VARCHAR(255) NULL,
  `gatewayUsername` VARCHAR(255) NULL,
  `gatewayPassword` TEXT NULL,
  `gatewayPasswordHint` TEXT NULL,
  `gatewayLegacyMerchantId` VARCHAR(255) NULL,
  `gatewayLegacyVTId` VARCHAR(255) NULL,
  `gatewayLegacyUsername` VARCHAR(255) NULL,
  `gatewayLegacyPassword` TEXT NULL,
  `gatewayLegacyPasswordHint` TEXT NULL,
  `processorId` INT NULL,
  `processorMerchantId` VARCHAR(255) NULL,
  `processorUsername` VARCHAR(255) NULL,
  `processorPassword` TEXT NULL,
  `processorPasswordHint` TEXT NULL,
  `timeout` INT NULL,
  `closeBatchAtDrawerClose` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `creditcardaccountcustomer` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `customerType` INT NULL,
  `hellasbaeid` INT NULL,
  `creditCardCustomerKey` VARCHAR(255) NULL,
  `creditcardaccountid` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `creditcardbatch` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `creditCardAccountId` INT NULL,
  `batchKey` VARCHAR(255) NULL,
  `batchRefNum` TEXT NULL,
  `dateOpen` DATETIME NULL,
  `dateClosed` DATETIME NULL,
  `totalAmount` DOUBLE NULL,
  `totalCount` INT NULL,
  `salesAmount` DOUBLE NULL,
  `salesCount` INT NULL,
  `refundAmount` DOUBLE NULL,
  `refundCount` INT NULL,
  `voidAmount` DOUBLE NULL,
  `voidCount` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `creditcardbatchverification` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateOfSales` DATE NULL,
  `totalAmount` DOUBLE NULL,
  `totalCount` INT NULL,
  `salesAmount` DOUBLE NULL,
  `salesCount` INT NULL,
  `refundAmount` DOUBLE NULL,
  `refundCount` INT NULL,
  `voidAmount` DOUBLE NULL,
  `voidCount` INT NULL,
  `batchId` INT NULL,
  `dateDeposit` DATETIME NULL,
  `amountDeposit` DOUBLE NULL,
  `verified` TINYINT(1) NULL,
  `userId` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `creditcarddescription` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `picturelocation` TEXT NULL,
  `r` INT NULL,
  `g` INT NULL,
  `b` INT NULL,
  `sortorder` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `creditcarddevice` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `nameCCP` TEXT NULL,
  `description` TEXT NULL,
  `deviceKey` VARCHAR(255) NULL,
  `serialNumber` TEXT NULL,
  `creditCardAccountId` INT NULL,
  `active` TINYINT(1) NULL,
  `dateActive` DATETIME NULL,
  `dateInactive` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `creditcardstatement` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `creditCardAccountId` INT NULL,
  `userIdRecorded` INT NULL,
  `dateRecorded` DATETIME NULL,
  `dateStatement` DATE NULL,
  `dateStart` DATE NULL,
  `dateEnd` DATE NULL,
  `statementRevenue` DOUBLE NULL,
  `statementFees` DOUBLE NULL,
  `statementFeePercentage` DOUBLE NULL,
  `statementTransactionCount` INT NULL,
  `hbRevenue` DOUBLE NULL,
  `hbTransactionCount` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmColdLeadMessage` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `sent` DATETIME NULL,
  `subject` TEXT NULL,
  `message` TEXT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmColdLeadMessageToContact` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `crmColdLeadId` INT NULL,
  `crmColdLeadMessageId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmDiscoveryMethod` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `displayOrder` INT NULL,
  `name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmLeadStore` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeName` VARCHAR(255) NULL,
  `status1` INT NULL,
  `status2` INT NULL,
  `status3` INT NULL,
  `priority` INT NULL,
  `notes` TEXT NULL,
  `city` VARCHAR(255) NULL,
  `state` VARCHAR(255) NULL,
  `proposalLink` TEXT NULL,
  `previousCompany` INT NULL,
  `discoveryMethod` INT NULL,
  `active` TINYINT(1) NULL,
  `storeId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmLeadStoreContact` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `firstName` VARCHAR(255) NULL,
  `lastName` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `phoneNumber` VARCHAR(255) NULL,
  `notes` TEXT NULL,
  `title` INT NULL,
  `active` TINYINT(1) NULL,
  `crmLeadStoreId` INT NULL,
  `defaultContact` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmLog` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `crmLeadStoreId` INT NULL,
  `crmLeadStoreContactId` INT NULL,
  `start` DATETIME NULL,
  `end` DATETIME NULL,
  `initiatedBy` INT NULL,
  `logType` INT NULL,
  `notes` TEXT NULL,
  `taskId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmLogType` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `logType` TEXT NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  `defaultOption` TINYINT(1) NULL,
  `backgroundRGB` INT NULL,
  `foregroundRGB` INT NULL,
  `autoScheduleTaskTypeId` INT NULL,
  `autoScheduleTaskDays` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmPreviousCompany` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `displayOrder` INT NULL,
  `name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmPriority` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `priority` TEXT NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  `defaultOption` TINYINT(1) NULL,
  `backgroundRGB` INT NULL,
  `foregroundRGB` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmStatus` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  `defaultOption` TINYINT(1) NULL,
  `backgroundRGB` INT NULL,
  `foregroundRGB` INT NULL,
  `level` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmStatusProfile` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `displayOrder` INT NULL,
  `defaultOption` TINYINT(1) NULL,
  `active` TINYINT(1) NULL,
  `userId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmStatusProfileLink` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `crmStatusId` INT NULL,
  `crmStatusProfileId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmTask` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `crmLeadStoreId` INT NULL,
  `crmLeadStoreContactId` INT NULL,
  `taskDate` DATETIME NULL,
  `complete` TINYINT(1) NULL,
  `type` INT NULL,
  `priority` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmTaskNotice` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `crmTaskId` INT NULL,
  `dateTime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmTaskPriority` (
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmTaskType` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `taskType` TEXT NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  `defaultOption` TINYINT(1) NULL,
  `backgroundRGB` INT NULL,
  `foregroundRGB` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `crmTitle` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `title` TEXT NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  `defaultOption` TINYINT(1) NULL,
  `backgroundRGB` INT NULL,
  `foregroundRGB` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `customerorder` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `userId` INT NULL,
  `nameForOrder` TEXT NULL,
  `accountId` INT NULL,
  `createdOn` DATETIME NULL,
  `transactionId` INT NULL,
  `status` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `customerorderitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemSkuId` INT NULL,
  `quantity` INT NULL,
  `retail` DOUBLE NULL,
  `total` DOUBLE NULL,
  `notes` TEXT NULL,
  `pId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `customRoundingProfile` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `lastNumber` INT NULL,
  `method` INT NULL,
  `newLastNumber` INT NULL,
  `level` INT NULL,
  `levelId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `d` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `quantity` INT NULL,
  `itemsPerUnit` INT NULL,
  `parentId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `damageditem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `userId` INT NULL,
  `quantity` INT NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `itemsPerSku` INT NULL,
  `itemSkuPackagingType` INT NULL,
  `itemSkuCost` DOUBLE NULL,
  `skuQuantity` INT NULL,
  `issue` TEXT NULL,
  `compensated` TINYINT(1) NULL,
  `compensationDate` DATETIME NULL,
  `compensationCompany` INT NULL,
  `compensationType` INT NULL,
  `compensationAmount` DOUBLE NULL,
  `compensationNotes` TEXT NULL,
  `datetime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `dayinformation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date` DATE NULL,
  `dow` INT NULL,
  `doy` INT NULL,
  `temp` DOUBLE NULL,
  `humidity` DOUBLE NULL,
  `rain` TINYINT(1) NULL,
  `snow` TINYINT(1) NULL,
  `weatherReports` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `desiredbackstockdisplayprofile` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `action` INT NULL,
  `backstockMathRuleGroupId` INT NULL,
  `displayMathRuleGroupId` INT NULL,
  `supplyDays` INT NULL,
  `replaceExistingValues` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `digitalsignature` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateSigned` DATETIME NULL,
  `storeId` INT NULL,
  `userId` INT NULL,
  `signature` TEXT NULL,
  `referenceType` INT NULL,
  `referenceId` BIGINT NULL,
  `ipAddress` VARCHAR(255) NULL,
  `computerName` VARCHAR(255) NULL,
  `title` TEXT NULL,
  `agreement` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `discounttype` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` VARCHAR(255) NULL,
  `description` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `drawer` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `date` DATE NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  `employeeId` INT NULL,
  `openClose` INT NULL,
  `c1` INT NULL,
  `c5` INT NULL,
  `c10` INT NULL,
  `c20` INT NULL,
  `large` INT NULL,
  `penniesLoose` INT NULL,
  `penniesRolled` INT NULL,
  `nickelsLoose` INT NULL,
  `nickelsRolled` INT NULL,
  `dimesLoose` INT NULL,
  `dimesRolled` INT NULL,
  `quartersLoose` INT NULL,
  `quartersRolled` INT NULL,
  `openingExpected` DOUBLE NULL,
  `openingActual` DOUBLE NULL,
  `openingDifference` DOUBLE NULL,
  `closingCashTotal` DOUBLE NULL,
  `closingActualCashSales` DOUBLE NULL,
  `closingCashPOS` DOUBLE NULL,
  `closingCashDifference` DOUBLE NULL,
  `closingCashMovingToBank` DOUBLE NULL,
  `closingCashNextDayStart` DOUBLE NULL,
  `closingCreditPOS` DOUBLE NULL,
  `closingCreditSettlementReport` DOUBLE NULL,
  `closingCreditDifference` DOUBLE NULL,
  `closingCreditCardTips` DOUBLE NULL,
  `notes` TEXT NULL,
  `creditCardVerified` TEXT NULL,
  `cashToBankVerified` TEXT NULL,
  `b1` INT NULL,
  `b5` INT NULL,
  `b10` INT NULL,
  `b20` INT NULL,
  `bLarge` INT NULL,
  `bChange` DOUBLE NULL,
  `log` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Each save of the closing screen while it is being filled in (DrawerOpenCloseInformation.setLogEntry).
CREATE TABLE `drawerlog` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `date` DATE NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  `employeeId` INT NULL,
  `openClose` INT NULL,
  `c1` INT NULL,
  `c5` INT NULL,
  `c10` INT NULL,
  `c20` INT NULL,
  `large` INT NULL,
  `penniesLoose` INT NULL,
  `penniesRolled` INT NULL,
  `nickelsLoose` INT NULL,
  `nickelsRolled` INT NULL,
  `dimesLoose` INT NULL,
  `dimesRolled` INT NULL,
  `quartersLoose` INT NULL,
  `quartersRolled` INT NULL,
  `openingExpected` DOUBLE NULL,
  `openingActual` DOUBLE NULL,
  `openingDifference` DOUBLE NULL,
  `closingCashTotal` DOUBLE NULL,
  `closingActualCashSales` DOUBLE NULL,
  `closingCashPOS` DOUBLE NULL,
  `closingCashDifference` DOUBLE NULL,
  `closingCashMovingToBank` DOUBLE NULL,
  `closingCashNextDayStart` DOUBLE NULL,
  `closingCreditPOS` DOUBLE NULL,
  `closingCreditSettlementReport` DOUBLE NULL,
  `closingCreditDifference` DOUBLE NULL,
  `closingCreditCardTips` DOUBLE NULL,
  `notes` TEXT NULL,
  `creditCardVerified` TEXT NULL,
  `cashToBankVerified` TEXT NULL,
  `b1` INT NULL,
  `b5` INT NULL,
  `b10` INT NULL,
  `b20` INT NULL,
  `bLarge` INT NULL,
  `bChange` DOUBLE NULL,
  `log` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `drawerstatus` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `openedTimeStamp` DATETIME NULL,
  `closedTimeStamp` DATETIME NULL,
  `secondsOpen` TEXT NULL,
  `userId` INT NULL,
  `reason` TEXT NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `drawertransactions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `type` INT NULL,
  `typeString` TEXT NULL,
  `amount` DOUBLE NULL,
  `notes` TEXT NULL,
  `employeeId` INT NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `drewEstateBrands` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `brandId` INT NULL,
  `storeId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `drewEstateDDRPItems` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `storeId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `emoji` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `meaning` TEXT NULL,
  `hex` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `employeeDiscounts` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `brandId` INT NULL,
  `productTypeId` INT NULL,
  `type` VARCHAR(255) NULL,
  `amount` DOUBLE NULL,
  `minRetail` DOUBLE NULL,
  `maxretail` DOUBLE NULL,
  `pointsRequired` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `employeepoints` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `points` INT NULL,
  `employeeId` INT NULL,
  `transactionLineItemId` INT NULL,
  `payrollId` INT NULL,
  `notes` TEXT NULL,
  `dateTime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `employeesmokelist` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `employeeId` INT NULL,
  `itemSkuId` INT NULL,
  `itemId` INT NULL,
  `priority` INT NULL,
  `datetime` DATETIME NULL,
  `transactionid` INT NULL,
  `rating` DOUBLE NULL,
  `review` TEXT NULL,
  `visibleToCustomer` TINYINT(1) NULL,
  `strength` INT NULL,
  `body` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `emvpaymentrequeststatusresponse` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `requestKey` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `refNum` BIGINT NULL,
  `tranKey` VARCHAR(255) NULL,
  `batchKey` VARCHAR(255) NULL,
  `lastFour` TEXT NULL,
  `authAmount` DOUBLE NULL,
  `authCode` TEXT NULL,
  `entryMode` TEXT NULL,
  `isSignatureRequired` TINYINT(1) NULL,
  `resultCode` TEXT NULL,
  `result` TEXT NULL,
  `error` TEXT NULL,
  `errorCode` TEXT NULL,
  `exception` TEXT NULL,
  `responseObject` TEXT NULL,
  `creditCardAccountId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `eventday` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `eventdayoccurrence` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date` DATE NULL,
  `eventId` INT NULL,
  `tag` VARCHAR(255) NULL,
  `notes` TEXT NULL,
  `companyId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `externalemail` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `firstName` VARCHAR(255) NULL,
  `lastName` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `externalemailstosend` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `externalEmailId` INT NULL,
  `type` VARCHAR(255) NULL,
  `howToSend` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `factory` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `location` TEXT NULL,
  `description` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `failedtip` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `transactionId` VARCHAR(255) NULL,
  `lastFour` TEXT NULL,
  `failedOn` DATETIME NULL,
  `transactionAmount` DOUBLE NULL,
  `amount` DOUBLE NULL,
  `error` TEXT NULL,
  `information` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `faq` (
  id INT NOT NULL AUTO_INCREMENT,
  categoryId INT NULL,
  question TEXT NULL,
  answer TEXT NULL,
  displayOrder INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `faqcategory` (
  id INT NOT NULL AUTO_INCREMENT,
  categoryName VARCHAR(255) NULL,
  displayOrder INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `gallery` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `imageId` INT NULL,
  `orderIndex` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A gift card's id is the code on the card (GiftCard.getGiftCardId); counter is the row key
-- (GiftCard's where column). Cards sold on an open tab wait in giftcertificateontab.
CREATE TABLE `giftcertificate` (
  `id` VARCHAR(255) NULL,
  `personalNote` TEXT NULL,
  `initialValue` DOUBLE NULL,
  `accountId` INT NULL,
  `purchaseDate` DATETIME NULL,
  `expirationDate` DATETIME NULL,
  `transactionId` INT NULL,
  `notes` TEXT NULL,
  `active` TINYINT(1) NULL,
  `counter` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`counter`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `giftcertificateontab` (
  `id` VARCHAR(255) NULL,
  `personalNote` TEXT NULL,
  `initialValue` DOUBLE NULL,
  `accountId` INT NULL,
  `purchaseDate` DATETIME NULL,
  `expirationDate` DATETIME NULL,
  `transactionId` INT NULL,
  `notes` TEXT NULL,
  `active` TINYINT(1) NULL,
  `counter` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`counter`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `grammarspellcheckcall` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date` DATETIME NULL,
  `userId` INT NULL,
  `itemId` INT NULL,
  `characters` TEXT NULL,
  `matchCount` INT NULL,
  `billable` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `guidata` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `guiType` INT NULL,
  `displayOrder` INT NULL,
  `visible` TINYINT(1) NULL,
  `imagePath` TEXT NULL,
  `backgroundColor` INT NULL,
  `fontColor` INT NULL,
  `fontSize` INT NULL,
  `showNameOnButton` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbhiddevice` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `productId` INT NULL,
  `vendorId` INT NULL,
  `manufacturerString` TEXT NULL,
  `productString` TEXT NULL,
  `path` TEXT NULL,
  `active` TINYINT(1) NULL,
  `addListener` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbInvoice` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `creationDate` TEXT NULL,
  `start` TEXT NULL,
  `end` TEXT NULL,
  `notes` TEXT NULL,
  `dueDateTime` TEXT NULL,
  `invoiceType` INT NULL,
  `cost` DOUBLE NULL,
  `subtotal` DOUBLE NULL,
  `discount` DOUBLE NULL,
  `totalPreTax` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `total` DOUBLE NULL,
  `profit` DOUBLE NULL,
  `shippingService` TEXT NULL,
  `trackingNumber` TEXT NULL,
  `expectedDate` DATE NULL,
  `vendorId` INT NULL,
  `internalReferenceNumber` TEXT NULL,
  `internalNotes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbInvoiceLineItem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `value` VARCHAR(255) NULL,
  `notes` TEXT NULL,
  `displayOrder` INT NULL,
  `groupName` VARCHAR(255) NULL,
  `active` TINYINT(1) NULL,
  `itemSkuId` BIGINT NULL,
  `name` VARCHAR(255) NULL,
  `barcode` BIGINT NULL,
  `pid` INT NULL,
  `itemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbPayment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` TEXT NULL,
  `paymentType` INT NULL,
  `paymentAmount` DOUBLE NULL,
  `storeId` INT NULL,
  `notes` TEXT NULL,
  `clearedDate` DATE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbPaymentBatch` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `reference` TEXT NULL,
  `dateSettled` DATETIME NULL,
  `amount` DOUBLE NULL,
  `batchType` INT NULL,
  `transCount` INT NULL,
  `dateCleared` DATETIME NULL,
  `amountCleared` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbPaymentBatchEntry` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `hbPaymentBatchId` INT NULL,
  `dateSettled` DATETIME NULL,
  `name` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `orderNumber` TEXT NULL,
  `status` VARCHAR(255) NULL,
  `type` INT NULL,
  `amount` DOUBLE NULL,
  `paymentAmount` DOUBLE NULL,
  `hbPaymentId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbPaymentStoreMappings` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mapping` TEXT NULL,
  `storeId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbPurchaseOrder` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `dateTime` DATETIME NULL,
  `notes` TEXT NULL,
  `orderType` INT NULL,
  `cost` DOUBLE NULL,
  `subtotal` DOUBLE NULL,
  `discount` DOUBLE NULL,
  `totalPreTax` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `total` DOUBLE NULL,
  `profit` DOUBLE NULL,
  `invoiceId` INT NULL,
  `vendorId` INT NULL,
  `shippingService` TEXT NULL,
  `trackingNumber` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbPurchaseOrderLineItem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pid` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbSupportPlan` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `moduleId` INT NULL,
  `billingFrequency` INT NULL,
  `whenToCreateInvoice` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hbSupportPlanInvoiceItem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `invoiceItemId` INT NULL,
  `itemQuantity` INT NULL,
  `notes` TEXT NULL,
  `hbSupportPlanId` INT NULL,
  `previousMonth` TINYINT(1) NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `helpfile` (
  `displayOrder` INT NULL,
  `url` TEXT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `title` TEXT NULL,
  `functionId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hookahflavors` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `active` TINYINT(1) NULL,
  `upcharge` INT NULL,
  `brandName` VARCHAR(255) NULL,
  `flavor` TEXT NULL,
  `image` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hookahflavorshouse` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `image` TEXT NULL,
  `flavor1` INT NULL,
  `flavor1percentage` DOUBLE NULL,
  `flavor2` INT NULL,
  `flavor2percentage` DOUBLE NULL,
  `flavor3` INT NULL,
  `flavor3percentage` DOUBLE NULL,
  `flavor4` INT NULL,
  `flavor4percentage` DOUBLE NULL,
  `iceInBase` TINYINT(1) NULL,
  `notes` TEXT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hookahstatus` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `hookahBuilder` INT NULL,
  `coalCount` INT NULL,
  `timeOrderTaken` DATETIME NULL,
  `timeStarted` DATETIME NULL,
  `timeCoal2` DATETIME NULL,
  `timeCoal2Expected` DATETIME NULL,
  `timeCoal3` DATETIME NULL,
  `timeCoal3Expected` DATETIME NULL,
  `timeTab` DATETIME NULL,
  `timeTabExpected` DATETIME NULL,
  `timeClosed` DATETIME NULL,
  `timeClosedExpected` DATETIME NULL,
  `mixName` VARCHAR(255) NULL,
  `flavor1` INT NULL,
  `flavor1percentage` DOUBLE NULL,
  `flavor2` INT NULL,
  `flavor2percentage` DOUBLE NULL,
  `flavor3` INT NULL,
  `flavor3percentage` DOUBLE NULL,
  `flavor4` INT NULL,
  `flavor4percentage` DOUBLE NULL,
  `iceInBase` TINYINT(1) NULL,
  `notes` TEXT NULL,
  `disposableHoseCount` INT NULL,
  `tabId` INT NULL,
  `tabItemId` INT NULL,
  `tabLocation` TEXT NULL,
  `tabName` VARCHAR(255) NULL,
  `transactionId` INT NULL,
  `transactionLineItemId` INT NULL,
  `accountItemId` INT NULL,
  `birthdayAcquiredByUser` INT NULL,
  `traceId` INT NULL,
  `name` VARCHAR(255) NULL,
  `total` DOUBLE NULL,
  `birthday` DATE NULL,
  `birthdayAcquiredby` TEXT NULL,
  `accountId` INT NULL,
  `date` DATETIME NULL,
  `cardFiledUnder` TEXT NULL,
  `card` TEXT NULL,
  `empId` INT NULL,
  `location` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hookahtimeditem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hookahupgrade` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `hourlyweather` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `hour` TEXT NULL,
  `temp` DOUBLE NULL,
  `humidity` DOUBLE NULL,
  `rain` TINYINT(1) NULL,
  `snow` TINYINT(1) NULL,
  `weatherReports` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `humidors` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `storeId` INT NULL,
  `description` TEXT NULL,
  `captureHumidity` TINYINT(1) NULL,
  `captureTemp` TINYINT(1) NULL,
  `minHumidity` INT NULL,
  `maxHumidity` INT NULL,
  `minTemperature` INT NULL,
  `maxTemperature` INT NULL,
  `isActive` TINYINT(1) NULL,
  `onlyWarnIfOutOfMinMax` TINYINT(1) NULL,
  `minHumidityWarningDirections` TEXT NULL,
  `maxHumidityWarningDirections` TEXT NULL,
  `minTemperatureWarningDirections` TEXT NULL,
  `maxTemperatureWarningDirections` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `humidorStatistics` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date` DATETIME NULL,
  `humidorId` INT NULL,
  `humidor` TEXT NULL,
  `humidity` INT NULL,
  `temperature` INT NULL,
  `notes` TEXT NULL,
  `employeeId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `idverification` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountId` INT NULL,
  `dateStored` DATETIME NULL,
  `dateBirthday` DATE NULL,
  `dateExpiration` DATE NULL,
  `userId` INT NULL,
  `confirmationNumber` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `image` (
  `name` VARCHAR(255) NULL,
  `image` LONGBLOB NULL,
  `width` INT NULL,
  `height` INT NULL,
  `extension` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `imagePath` TEXT NULL,
  `text` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `instagramfriend` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pk` BIGINT NULL,
  `fullname` VARCHAR(255) NULL,
  `username` VARCHAR(255) NULL,
  `profilePicURL` TEXT NULL,
  `followerCount` INT NULL,
  `followingCount` INT NULL,
  `isPrivate` TINYINT(1) NULL,
  `isBusiness` TINYINT(1) NULL,
  `address` TEXT NULL,
  `city` VARCHAR(255) NULL,
  `zip` VARCHAR(255) NULL,
  `followDate` DATETIME NULL,
  `isFollowingMe` TINYINT(1) NULL,
  `amIFollowing` TINYINT(1) NULL,
  `alwaysFollow` TINYINT(1) NULL,
  `lastCheckedDate` DATETIME NULL,
  `lastLikedPost` DATETIME NULL,
  `numberOfPostsWeLiked` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `instagramhashtaglist` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `hashTags` TEXT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `instagramlikedpost` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `instagramFriendPk` TEXT NULL,
  `instagramPostPk` TEXT NULL,
  `dateTime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `instagrampost` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pk` BIGINT NULL,
  `caption` TEXT NULL,
  `dateTime` DATETIME NULL,
  `numberOfLikes` TEXT NULL,
  `numberOfComments` TEXT NULL,
  `code` INT NULL,
  `hasAudio` TINYINT(1) NULL,
  `videoDuration` TEXT NULL,
  `viewCount` INT NULL,
  `link` TEXT NULL,
  `thumbnail` TEXT NULL,
  `smallVideoLink` TEXT NULL,
  `largeVideoLink` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `instagramscheduledpost` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `pathToMedia` TEXT NULL,
  `mediaType` INT NULL,
  `caption` TEXT NULL,
  `dateTime` DATETIME NULL,
  `scheduledBy` INT NULL,
  `postPk` BIGINT NULL,
  `hashTagAppend` TEXT NULL,
  `hashTagFollowUp` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inventory` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `datetime` DATETIME NULL,
  `empId` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inventoryitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `inventoryId` INT NULL,
  `count` INT NULL,
  `oldCount` INT NULL,
  `difference` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inventorylocation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `nameShort` VARCHAR(255) NULL,
  `nameLong` TEXT NULL,
  `description` TEXT NULL,
  `typeId` INT NULL,
  `linkedId` INT NULL,
  `active` TINYINT(1) NULL,
  `inventoryType` INT NULL,
  `displayOrder` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `inventorylocationforitemsku` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemSkuId` INT NULL,
  `inventoryType` INT NULL,
  `locationId` INT NULL,
  `columnId` INT NULL,
  `rowId` INT NULL,
  `active` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `invoice` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `status` VARCHAR(255) NULL,
  `wholesaleAccountId` INT NULL,
  `date` DATETIME NULL,
  `orderedDate` DATETIME NULL,
  `invoicedDate` DATETIME NULL,
  `empId` INT NULL,
  `notes` TEXT NULL,
  `total` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `invoicedetails` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `itemsPerUnit` INT NULL,
  `originalCostPerUnit` DOUBLE NULL,
  `adjustmentType` VARCHAR(1) NULL,
  `adjustmentDollars` DOUBLE NULL,
  `adjustmentPercentage` DOUBLE NULL,
  `adjustmentReason` TEXT NULL,
  `costPerUnit` DOUBLE NULL,
  `quantity` INT NULL,
  `subtotalCost` DOUBLE NULL,
  `fet` TEXT NULL,
  `totalCost` DOUBLE NULL,
  `parentId` INT NULL,
  `createdOnPurchaseOrderId` INT NULL,
  `fulfilledOnPurchaseOrderId` INT NULL,
  `invoiceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `invoiceItem` (
  `lookupString` TEXT NULL,
  `costPerItem` DOUBLE NULL,
  `customerDescription` TEXT NULL,
  `pricePerItem` DOUBLE NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `usageUnit` TEXT NULL,
  `orderable` TINYINT(1) NULL,
  `vendorId` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `issueReportNotes` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `issueReportUserInformationId` INT NULL,
  `datetime` DATETIME NULL,
  `note` TEXT NULL,
  `readBySupport` TINYINT(1) NULL,
  `userId` INT NULL,
  `storeId` INT NULL,
  `issueReportId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `issueReports` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` INT NULL,
  `datetime` DATETIME NULL,
  `subject` TEXT NULL,
  `content` TEXT NULL,
  `priority` INT NULL,
  `status` INT NULL,
  `hoursToComplete` DOUBLE NULL,
  `tags` TEXT NULL,
  `module` TEXT NULL,
  `releaseId` INT NULL,
  `releaseSubject` TEXT NULL,
  `releaseNotes` TEXT NULL,
  `releaseOrder` INT NULL,
  `dueDate` DATE NULL,
  `accessFunctionId` INT NULL,
  `accessFunctionName` VARCHAR(255) NULL,
  `autoCloseDate` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `issueReportUserInformation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `issuereportid` INT NULL,
  `userid` INT NULL,
  `storeid` INT NULL,
  `type` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `item` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `brandId` INT NULL,
  `name` VARCHAR(255) NULL,
  `length` DOUBLE NULL,
  `ringGauge` INT NULL,
  `strength` INT NULL,
  `productTypeId` INT NULL,
  `notes` TEXT NULL,
  `image` TEXT NULL,
  `qoh` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemDiscounts` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `discount` DOUBLE NULL,
  `storeId` INT NULL,
  `invoiceItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `ItemMetaData` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `productTypeMetaDataId` INT NULL,
  `name` VARCHAR(255) NULL,
  `valueString` TEXT NULL,
  `valueInteger` INT NULL,
  `valueDouble` DOUBLE NULL,
  `valueBoolean` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemneedinginformation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemnotes` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `author` TEXT NULL,
  `notes` TEXT NULL,
  `rating` DOUBLE NULL,
  `startHour` INT NULL,
  `endHour` INT NULL,
  `expirationDate` DATE NULL,
  `printOnPurchase` TINYINT(1) NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itempriceupdate` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `retailOriginal` TEXT NULL,
  `retailUpdated` DATETIME NULL,
  `difference` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemreorderalert` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `quantity` INT NULL,
  `notes` TEXT NULL,
  `message` TEXT NULL,
  `active` TINYINT(1) NULL,
  `alertLastSent` DATETIME NULL,
  `sendText` TINYINT(1) NULL,
  `sendSystemMessage` TINYINT(1) NULL,
  `sendEmail` TINYINT(1) NULL,
  `buildPO` TINYINT(1) NULL,
  `sendPO` TINYINT(1) NULL,
  `poItemSkuId` INT NULL,
  `poQuantity` INT NULL,
  `poCompanyId` INT NULL,
  `poNotes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemsku` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `manfSku` TEXT NULL,
  `itemsPerSku` INT NULL,
  `cost` DOUBLE NULL,
  `specialTax` DOUBLE NULL,
  `retail` DOUBLE NULL,
  `notes` TEXT NULL,
  `isManfSku` TINYINT(1) NULL,
  `maxDiscount` DOUBLE NULL,
  `markupToMSRP` DOUBLE NULL,
  `markupToRetail` DOUBLE NULL,
  `howToObtainCost` INT NULL,
  `autoAdjustRetail` TINYINT(1) NULL,
  `referenceSkuForCost` INT NULL,
  `packagingTypeId` INT NULL,
  `desiredBackstock` DOUBLE NULL,
  `desiredDisplay` DOUBLE NULL,
  `active` TINYINT(1) NULL,
  `masterSku` TINYINT(1) NULL,
  `wooCommerceId` BIGINT NULL,
  `onlineStoreConfigurationRetailPricing` INT NULL,
  `onlineStoreConfigurationQOH` INT NULL,
  `onlineStoreConfigurationRetailPricingDiscount` DOUBLE NULL,
  `onlineStoreConfigurationRetailPricingManualSetPrice` DOUBLE NULL,
  `onlineStoreConfigurationQOHManualSetQOH` INT NULL,
  `orderable` TINYINT(1) NULL,
  `skuRanking` INT NULL,
  `skuRankingProductType` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemskubarcode` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `barcode` BIGINT NULL,
  `itemSkuId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemskubarcodehistory` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `barcode` BIGINT NULL,
  `itemSkuId` INT NULL,
  `dateTime` DATETIME NULL,
  `userId` INT NULL,
  `modification` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemskupackagingtype` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `description` TEXT NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  `systemType` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `itemstats` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `averageCost` DOUBLE NULL,
  `itemId` INT NULL,
  `qoh` INT NULL,
  `dateTime` DATETIME NULL,
  `retail` DOUBLE NULL,
  `profitPercentage` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `labeldimensions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `description` TEXT NULL,
  `actualWidth` DOUBLE NULL,
  `actualHeight` DOUBLE NULL,
  `printWidth` DOUBLE NULL,
  `printHeight` DOUBLE NULL,
  `printX` DOUBLE NULL,
  `printY` DOUBLE NULL,
  `fontBarcodeSize` INT NULL,
  `fontTextSize` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `layaway` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `layawayTransactionId` INT NULL,
  `layawayAmount` DOUBLE NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `licenseAgreementAcknowledgements` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `agreementId` INT NULL,
  `storeId` INT NULL,
  `userId` INT NULL,
  `userTypedName` VARCHAR(255) NULL,
  `userTypedAcknowledgement` TEXT NULL,
  `dateTime` DATETIME NULL,
  `ipAddress` VARCHAR(255) NULL,
  `macAddress` TEXT NULL,
  `computerName` VARCHAR(255) NULL,
  `firstNotification` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `licenseAgreements` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `moduleId` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `ligero` (
  `local` TEXT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `store` TEXT NULL,
  `station` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `mailchimp` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `listId` VARCHAR(255) NULL,
  `listName` VARCHAR(255) NULL,
  `listDescription` TEXT NULL,
  `listType` VARCHAR(255) NULL,
  `apiKey` VARCHAR(255) NULL,
  `active` TINYINT(1) NULL,
  `signupURL` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `masterBrand` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `brandName` VARCHAR(255) NULL,
  `lastUpdated` DATETIME NULL,
  `notes` TEXT NULL,
  `contactFirstName` VARCHAR(255) NULL,
  `contactLastName` VARCHAR(255) NULL,
  `contactPhone` TEXT NULL,
  `email` VARCHAR(255) NULL,
  `website` TEXT NULL,
  `available` TINYINT(1) NULL,
  `lookupName` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `masterItem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `lookupId` INT NULL,
  `name` VARCHAR(255) NULL,
  `brandId` INT NULL,
  `itemsPerSku` INT NULL,
  `itemCost` DOUBLE NULL,
  `markupToMSRP` DOUBLE NULL,
  `manfSku` TEXT NULL,
  `manfBarcode` BIGINT NULL,
  `manfBarcodeSingle` BIGINT NULL,
  `manfItemsPerSkuX` INT NULL,
  `manfBarcodeX` BIGINT NULL,
  `available` TINYINT(1) NULL,
  `legit` TINYINT(1) NULL,
  `updatedOn` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `masterItemMetaData` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `metaDataId` INT NULL,
  `valueDouble` DOUBLE NULL,
  `valueInt` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `masterItemSuggestion` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `masterItemId` INT NULL,
  `storeId` INT NULL,
  `userId` INT NULL,
  `firstReported` DATETIME NULL,
  `lastReported` DATETIME NULL,
  `valueKey` INT NULL,
  `valueString` TEXT NULL,
  `valueInteger` INT NULL,
  `valueDouble` DOUBLE NULL,
  `valueLong` BIGINT NULL,
  `handled` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `masterItemSuggestions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `masterItemId` INT NULL,
  `storeId` INT NULL,
  `userId` INT NULL,
  `dateTime` DATETIME NULL,
  `name` VARCHAR(255) NULL,
  `brandId` INT NULL,
  `itemsPerSku` INT NULL,
  `itemCost` DOUBLE NULL,
  `markupToMSRP` DOUBLE NULL,
  `manfSku` TEXT NULL,
  `manfBarcode` BIGINT NULL,
  `manfBarcodeSingle` BIGINT NULL,
  `manfItemsPerSkuX` INT NULL,
  `manfBarcodeX` BIGINT NULL,
  `handled` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `masterMetaData` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `mathrule` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `operation` INT NULL,
  `value` DOUBLE NULL,
  `orderIndex` INT NULL,
  `pId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `mathrulegroup` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `membershipdiscount` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `membershipId` INT NULL,
  `productType` INT NULL,
  `unitType` INT NULL,
  `discountLevel` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `membershiplevel` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `level` INT NULL,
  `name` VARCHAR(255) NULL,
  `cost` DOUBLE NULL,
  `credit` DOUBLE NULL,
  `itemId` INT NULL,
  `isMembership` TINYINT(1) NULL,
  `isActive` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `membershippaid` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountId` INT NULL,
  `date` DATE NULL,
  `membershipLevel` INT NULL,
  `transactionId` INT NULL,
  `note` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `message` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `threadId` INT NULL,
  `datetime` DATETIME NULL,
  `text` TEXT NULL,
  `fromStoreId` INT NULL,
  `fromUserId` INT NULL,
  `issueReportId` INT NULL,
  `releaseId` INT NULL,
  `referenceIdType` INT NULL,
  `referenceId` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `messageexternal` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `sent` DATETIME NULL,
  `subject` TEXT NULL,
  `message` TEXT NULL,
  `sender` TEXT NULL,
  `recipientTo` TEXT NULL,
  `recipientCc` TEXT NULL,
  `recipientBcc` TEXT NULL,
  `attachment` TINYINT(1) NULL,
  `sessionToUse` INT NULL,
  `html` TINYINT(1) NULL,
  `type` INT NULL,
  `tableName` VARCHAR(255) NULL,
  `referenceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `messagerecipient` (
  `readDateTime` DATETIME NULL,
  `messageid` INT NULL,
  `isRead` TINYINT(1) NULL,
  `storeId` INT NULL,
  `userId` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `isFlagged` TINYINT(1) NULL,
  `isArchived` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `messagesession` (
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

CREATE TABLE `messageThread` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `subject` TEXT NULL,
  `dateTime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `messagethreads` (
  `dateTime` DATETIME NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `subject` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `messageTypes` (
  id INT NOT NULL AUTO_INCREMENT,
  tag VARCHAR(255) NOT NULL,
  prettyText VARCHAR(255) NULL,
  description TEXT NULL,
  sessionToUse INT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY (tag)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The other message types the code sends management texts under (SmokeUtils.sendMessageToUsersAsText), beside the six
-- of section 3, each through the system e-mail session (-4) until the store picks its own.
INSERT INTO `messageTypes` (`id`, `tag`, `prettyText`, `description`, `sessionToUse`) VALUES
  (7, 'access_attempt', 'Access Attempt', 'A user was refused a function and cancelled.', -4),
  (8, 'admin_password_request', 'Admin Password Request Used', 'A one time admin password was used.', -4),
  (9, 'backup_notice', 'System Backup Notice', 'A database backup was completed, or none was made for days.', -4),
  (10, 'cash_drawer_access_denied', 'Cash Drawer Access Denied', 'A user who is not clocked in tried to open the cash drawer.', -4),
  (11, 'cash_drawer_low', 'Cash Drawer Low', 'The drawer is low on a kind of bill or coin.', -4),
  (12, 'clocking_in_out', 'Clocking In/Out', 'An employee clocked in or out.', -4),
  (13, 'consumable_inventory', 'Consumable Inventory', 'The count of the consumables and what to order.', -4),
  (14, 'drawer_open', 'Drawer Opened', 'The cash drawer was opened for the day.', -4),
  (15, 'drawer_transaction', 'Drawer Transaction', 'Money was put in or taken out of the drawer.', -4),
  (16, 'failed_to_close_batch', 'Failed to Close Batch', 'The credit card batch could not be closed.', -4),
  (17, 'humidor_statistics', 'Humidor Statistics', 'The humidity and temperature of the humidors.', -4),
  (18, 'item_added_without_barcode', 'Item Added Without Barcode', 'An item was sold without scanning its barcode.', -4),
  (19, 'panic_alert', 'Panic Alert', 'An employee triggered the panic alert.', -4),
  (20, 'password_issue', 'Password Issue', 'Wrong passwords were typed before a login, or a password could not be checked.', -4),
  (21, 'paya_account_vault_form_link', 'Card on File Link', 'The link a customer was sent to update the card on file.', -4),
  (22, 'safe_balance', 'Safe Balance', 'The cash in the safe and what needs depositing.', -4),
  (23, 'safe_transaction', 'Safe Transaction', 'Money was put in or taken out of the safe.', -4),
  (24, 'system_started', 'System Started', 'The program was started at a station.', -4);

CREATE TABLE `messagetypetouser` (
  messageTypeId INT NOT NULL,
  userId INT NOT NULL,
  PRIMARY KEY (messageTypeId, userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `module` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `moduleName` VARCHAR(255) NULL,
  `moduleDisplayName` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `moduleForStore` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `status` INT NULL,
  `storeId` INT NULL,
  `moduleId` INT NULL,
  `startDate` DATETIME NULL,
  `expirationDate` DATETIME NULL,
  `notes` TEXT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `moduleSubModule` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `subModuleId` INT NULL,
  `moduleId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `notificationProcessed` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `notificationId` INT NULL,
  `userId` INT NULL,
  `dateTime` DATETIME NULL,
  `selection` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `notifications` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `type` INT NULL,
  `intervalInMinutes` INT NULL,
  `dow` TEXT NULL,
  `message` TEXT NULL,
  `snoozeIncrement` INT NULL,
  `isActive` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `o` (
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `orderDetails` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `itemsPerUnit` INT NULL,
  `originalCostPerUnit` DOUBLE NULL,
  `adjustmentType` VARCHAR(1) NULL,
  `adjustmentDollars` DOUBLE NULL,
  `adjustmentPercentage` DOUBLE NULL,
  `adjustmentReason` TEXT NULL,
  `costPerUnit` DOUBLE NULL,
  `quantity` INT NULL,
  `subtotalCost` DOUBLE NULL,
  `fet` TEXT NULL,
  `totalCost` DOUBLE NULL,
  `parentId` INT NULL,
  `createdOnPurchaseOrderId` INT NULL,
  `fulfilledOnPurchaseOrderId` INT NULL,
  `invoiceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `orderreturn` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `notes` TEXT NULL,
  `total` DOUBLE NULL,
  `dateReturned` DATETIME NULL,
  `orderReturnedBy` INT NULL,
  `status` VARCHAR(255) NULL,
  `orderVerifiedBy` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `orderreturndetails` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `itemsPerUnit` INT NULL,
  `originalCostPerUnit` DOUBLE NULL,
  `adjustmentType` VARCHAR(1) NULL,
  `adjustmentDollars` DOUBLE NULL,
  `adjustmentPercentage` DOUBLE NULL,
  `adjustmentReason` TEXT NULL,
  `costPerUnit` DOUBLE NULL,
  `quantity` INT NULL,
  `subtotalCost` DOUBLE NULL,
  `fet` TEXT NULL,
  `totalCost` DOUBLE NULL,
  `parentId` INT NULL,
  `createdOnPurchaseOrderId` INT NULL,
  `fulfilledOnPurchaseOrderId` INT NULL,
  `invoiceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `paymentaccount` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountid` INT NULL,
  `transactionpaymentId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `paymentcomp` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionpaymentId` INT NULL,
  `userId` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `paymentcompstore` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionpaymentId` INT NULL,
  `userId` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `paymentcreditcard` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `tranKey` VARCHAR(255) NULL,
  `tipAmount` DOUBLE NULL,
  `transactionpaymentId` INT NULL,
  `tipInputtedByUserId` INT NULL,
  `creditCardAccountId` INT NULL,
  `creditCardLastFour` TEXT NULL,
  `batchKey` VARCHAR(255) NULL,
  `refNum` BIGINT NULL,
  `authCode` TEXT NULL,
  `entryMode` TEXT NULL,
  `isSignatureRequired` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `paymentgiftcertificate` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionpaymentId` INT NULL,
  `giftcertificateId` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `paymentmisc` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionpaymentId` INT NULL,
  `refNum` BIGINT NULL,
  `dateOfPayment` DATE NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `payroll` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `employeeId` INT NULL,
  `date` DATE NULL,
  `clockInTimestamp` DATETIME NULL,
  `clockIn` DATETIME NULL,
  `ClockOutTimestamp` DATETIME NULL,
  `clockOut` DATETIME NULL,
  `hours` DOUBLE NULL,
  `rate` DOUBLE NULL,
  `paidType` TEXT NULL,
  `paidDate` DATE NULL,
  `paidAmount` DOUBLE NULL,
  `notesClockIn` TEXT NULL,
  `notesClockOut` TEXT NULL,
  `creditCardTips` DOUBLE NULL,
  `cashTips` DOUBLE NULL,
  `creditCardTipsPaidOnCheckId` INT NULL,
  `checkEntryId` INT NULL,
  `commission` DOUBLE NULL,
  `paidBy` TEXT NULL,
  `deleted` TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `payrollcheck` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date` DATE NULL,
  `employeeId` INT NULL,
  `payrollPeriodId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `payrollcheckentry` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `payrollCheckId` INT NULL,
  `hours` DOUBLE NULL,
  `rate` DOUBLE NULL,
  `cashTips` DOUBLE NULL,
  `creditTips` DOUBLE NULL,
  `bonus` DOUBLE NULL,
  `commission` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `payrollperiod` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `startDate` DATE NULL,
  `endDate` DATE NULL,
  `userId` INT NULL,
  `processedDate` DATETIME NULL,
  `extraNotes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `phoneserviceprovider` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `phoneServiceProvider` VARCHAR(255) NULL,
  `emailAddress` VARCHAR(255) NULL,
  `longEmailAddress` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `productType` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `wooCommerceId` BIGINT NULL,
  `active` TINYINT(1) NULL,
  `productType` TEXT NULL,
  `ageRequirement` INT NULL,
  `returnable` TINYINT(1) NULL,
  `markupToMSRP` DOUBLE NULL,
  `markupToRetail` DOUBLE NULL,
  `defaultMaxDiscount` DOUBLE NULL,
  `eligibleForRewards` TINYINT(1) NULL,
  `autoDiscountMasterSku` DOUBLE NULL,
  `autoDiscountMasterSkuOnline` DOUBLE NULL,
  `autoDiscountMasterSkuOnlineMarkAsOnSale` TINYINT(1) NULL,
  `autoDiscountMasterSkuItemsPerSkuMinimum` INT NULL,
  `autoDiscountOnMasterSkuApplyWhenPrintingLabels` TINYINT(1) NULL,
  `guiDataId` INT NULL,
  `recordSerialNumber` TINYINT(1) NULL,
  `onlineStoreConfigurationRetailPricing` INT NULL,
  `onlineStoreConfigurationQOH` INT NULL,
  `onlineStoreConfigurationRetailPricingDiscount` DOUBLE NULL,
  `onlineStoreConfigurationQOHManualSetQOH` INT NULL,
  `productTypeMetaDataProfile` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `ProductTypeMetaData` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `dataType` INT NULL,
  `productTypeId` INT NULL,
  `sortOrder` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `ProductTypeMetaDataOptions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `productTypeMetaDataId` INT NULL,
  `valueString` TEXT NULL,
  `valueInteger` INT NULL,
  `valueDouble` DOUBLE NULL,
  `valueBoolean` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `promopunchcard` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `start` DATETIME NULL,
  `end` DATETIME NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `promopunchcardentry` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `punchcarditemid` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `promopunchcarditem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `promopunchcardid` INT NULL,
  `entryType` INT NULL,
  `entryId` INT NULL,
  `quantity` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `promopunchcarditementry` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `promopunchcarditemid` INT NULL,
  `cost` DOUBLE NULL,
  `accountId` INT NULL,
  `transactionId` INT NULL,
  `itemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `properties` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `value` TEXT NULL,
  `storeId` INT NULL,
  `groupname` VARCHAR(255) NULL,
  `displayorder` INT NULL,
  `notes` TEXT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Settings the setup screens read on a fresh store: the paths of the backup programs (DialogSetupBackupSettings,
-- BackupModule; empty until set), the Instagram account (DialogInstagramSetup, InstagramModule: empty, and the
-- screen's defaults of not unfollowing and a 30 day buffer), and the card payments taken through the program's own
-- processing, the only way its card code takes a card (SMoKEMetaData.internalCreditCardProcessing); the cash drawer
-- setting that the close screen reads (DialogDrawerClose, DialogSetupCashDrawerAndCreditCardAndReceipts: cash sales not
-- forced to the safe).
INSERT INTO `properties` (`name`, `value`, `groupname`, `displayorder`, `notes`, `active`) VALUES
  ('backup_database_mysql_dump', '', NULL, NULL, NULL, 1),
  ('backup_database_7zip', '', NULL, NULL, NULL, 1),
  ('instagram_username', '', 'Instagram', 0, 'Instagram Username', 1),
  ('instagram_password', '', 'Instagram', 1, 'Instagram Password', 1),
  ('instagram_unfollow_those_not_following_you', 'false', 'Instagram', 2, 'Instagram - Unfollow those people that don''t follow you', 1),
  ('instagram_unfollow_those_not_following_you_day_buffer', '30', 'Instagram', 3, 'Instagram - Buffer of days to wait before you unfollow this person', 1),
  ('usaepay_internal_processing', 'true', NULL, NULL, NULL, 1),
  ('cash_drawer_force_cash_sales_to_safe', 'false', NULL, NULL, NULL, 1);

CREATE TABLE `propertygroup` (
  `displayOrder` INT NULL,
  `description` TEXT NULL,
  `active` INT NULL,
  `groupName` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `purchaseorder` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `companyId` INT NULL,
  `companyInvoiceId` VARCHAR(255) NULL,
  `notes` TEXT NULL,
  `total` DOUBLE NULL,
  `dateOrderPlaced` DATE NULL,
  `dateOrderReceived` DATETIME NULL,
  `dateInvoice` DATE NULL,
  `orderVerifiedBy` INT NULL,
  `orderPlacedBy` INT NULL,
  `orderReceivedBy` INT NULL,
  `status` VARCHAR(255) NULL,
  `emailSent` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `receiptBand` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `itemId` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `receiptBandLine` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `text` TEXT NULL,
  `alignment` INT NULL,
  `orderIndex` INT NULL,
  `receiptBandId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `refund` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `date` DATE NULL,
  `userId` INT NULL,
  `notes` TEXT NULL,
  `subtotal` DOUBLE NULL,
  `tax` DOUBLE NULL,
  `total` DOUBLE NULL,
  `transactionIdForRefund` TEXT NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  `transactionIdForTransactionBeingRefunded` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `refundItem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `refundId` INT NULL,
  `transactionLineItemId` INT NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  `quantity` INT NULL,
  `amount` DOUBLE NULL,
  `discount` DOUBLE NULL,
  `total` DOUBLE NULL,
  `isResellable` TINYINT(1) NULL,
  `reason` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `refundpayment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `refundId` INT NULL,
  `paymentType` INT NULL,
  `paymentAmount` DOUBLE NULL,
  `refNumFromTransactionBeingRefunded` TEXT NULL,
  `refNumFromRefund` TEXT NULL,
  `authCodeFromRefund` TEXT NULL,
  `giftCertificateId` VARCHAR(255) NULL,
  `accountId` INT NULL,
  `tranKeyFromTransactionsBeingRefunded` TEXT NULL,
  `tranKeyFromRefund` TEXT NULL,
  `amount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `regionToTimezone` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `state` VARCHAR(255) NULL,
  `timezoneId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `removebackgroundcall` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date` DATETIME NULL,
  `filename` VARCHAR(255) NULL,
  `profileId` INT NULL,
  `billable` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `removebackgroundsettingsprofile` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `profileName` VARCHAR(255) NULL,
  `size` VARCHAR(255) NULL,
  `format` VARCHAR(255) NULL,
  `type` VARCHAR(255) NULL,
  `crop` TINYINT(1) NULL,
  `addShadow` TINYINT(1) NULL,
  `backgroundImageUrl` TEXT NULL,
  `backgroundImageFile` TEXT NULL,
  `color` VARCHAR(255) NULL,
  `semiTransparent` TINYINT(1) NULL,
  `notes` TEXT NULL,
  `isDefault` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `repcontact` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `repId` INT NULL,
  `startTimestamp` DATETIME NULL,
  `endTimestamp` DATETIME NULL,
  `type` INT NULL,
  `dollarValue` DOUBLE NULL,
  `todoListItemId` INT NULL,
  `userId` INT NULL,
  `rating` INT NULL,
  `notes` TEXT NULL,
  `documentedOn` DATETIME NULL,
  `initiatedByRep` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `repcontacttimeallotment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `repContactId` INT NULL,
  `companyId` INT NULL,
  `timeAllotment` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `reportquery` (
  `queryName` VARCHAR(255) NULL,
  `displayName` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `active` TINYINT(1) NULL,
  `displayOrder` INT NULL,
  `query` TEXT NULL,
  `groupId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `reportquerycolumn` (
  `name` VARCHAR(255) NULL,
  `formatter` INT NULL,
  `alignment` INT NULL,
  `classType` INT NULL,
  `orderInQuery` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `width` INT NULL,
  `reportqueryid` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `reportquerygroup` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `systemName` VARCHAR(255) NULL,
  `displayName` VARCHAR(255) NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `reportqueryusergroup` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `systemName` VARCHAR(255) NULL,
  `displayName` VARCHAR(255) NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `reportqueryusergroupquery` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `reportQueryId` INT NULL,
  `reportQueryUserGroupId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `representative` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` INT NULL,
  `firstname` VARCHAR(255) NULL,
  `lastname` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `phonecell` VARCHAR(255) NULL,
  `phoneoffice` VARCHAR(255) NULL,
  `facebook` TEXT NULL,
  `instagram` TEXT NULL,
  `twitter` TEXT NULL,
  `howToSendEmails` TEXT NULL,
  `accountId` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `representativecompany` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` INT NULL,
  `companyId` INT NULL,
  `representativeId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `resid` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `datetime` DATE NULL,
  `processed` DOUBLE NULL,
  `hbProcessed` DOUBLE NULL,
  `totalResidual` DOUBLE NULL,
  `myResidual` DOUBLE NULL,
  `percentage` DOUBLE NULL,
  `notes` TEXT NULL,
  `residualPaymentId` INT NULL,
  `accountId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `residAccount` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `alias` TEXT NULL,
  `start` DATE NULL,
  `end` DATE NULL,
  `storeId` INT NULL,
  `processorId` INT NULL,
  `accountTypeId` INT NULL,
  `accountNumber` TEXT NULL,
  `notes` TEXT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `residPayment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `depositDate` DATE NULL,
  `start` DATE NULL,
  `end` DATE NULL,
  `amount` DOUBLE NULL,
  `referenceDateTime` DATE NULL,
  `referenceNumber` TEXT NULL,
  `processorId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `rewardbirthdaytier` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `spendAmountMinimum` DOUBLE NULL,
  `spendAmountMaximum` DOUBLE NULL,
  `discountAmount` DOUBLE NULL,
  `discountType` INT NULL,
  `minimumTransactionAmount` DOUBLE NULL,
  `aggressiveDiscountAmount` DOUBLE NULL,
  `aggressiveMinimumTransactionAmount` DOUBLE NULL,
  `aggressiveDiscountType` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `RewardProgram` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `isActive` TINYINT(1) NULL,
  `sendAsMMS` TINYINT(1) NULL,
  `pointsNeededForReward` INT NULL,
  `pointsMultiplier` DOUBLE NULL,
  `allowRewardsOnDiscountedItems` TINYINT(1) NULL,
  `requireTextMessageConsentForRewards` TINYINT(1) NULL,
  `requireEmailConsentForRewards` TINYINT(1) NULL,
  `automaticallySendAllCoupons` TINYINT(1) NULL,
  `maxAccumulationOfPoints` INT NULL,
  `rewardCouponDiscountType` INT NULL,
  `rewardCouponStartDays` INT NULL,
  `rewardCouponDaysUntilExpires` INT NULL,
  `rewardCouponAmountDiscount` DOUBLE NULL,
  `rewardCouponDiscountMaximum` DOUBLE NULL,
  `rewardCouponAmountMinimumPurchase` DOUBLE NULL,
  `rewardCouponItemId` VARCHAR(255) NULL,
  `rewardCouponText` TEXT NULL,
  `welcomeCouponActive` TINYINT(1) NULL,
  `welcomeCouponSendAsMMS` TINYINT(1) NULL,
  `welcomeCouponDiscountType` INT NULL,
  `welcomeCouponStartDays` INT NULL,
  `welcomeCouponDaysUntilExpires` INT NULL,
  `welcomeCouponAmountDiscount` DOUBLE NULL,
  `welcomeCouponAmountMinimumPurchase` DOUBLE NULL,
  `welcomeCouponItemId` VARCHAR(255) NULL,
  `welcomeCouponText` TEXT NULL,
  `defaultProgram` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The original rewards program (RewardsProgramFactory.REWARDS_PROGRAM_OG = 1), which the factory takes as the default
-- while no program is flagged default: the program's own defaults (200 points a reward, one point a dollar, coupons
-- sent at once) and a reward coupon of 10.00 off, from today, good for 30 days. No welcome coupon.
INSERT INTO `RewardProgram` (`id`, `name`, `isActive`, `sendAsMMS`, `pointsNeededForReward`, `pointsMultiplier`, `allowRewardsOnDiscountedItems`, `requireTextMessageConsentForRewards`, `requireEmailConsentForRewards`, `automaticallySendAllCoupons`, `maxAccumulationOfPoints`, `rewardCouponDiscountType`, `rewardCouponStartDays`, `rewardCouponDaysUntilExpires`, `rewardCouponAmountDiscount`, `rewardCouponDiscountMaximum`, `rewardCouponAmountMinimumPurchase`, `rewardCouponItemId`, `rewardCouponText`, `welcomeCouponActive`, `welcomeCouponSendAsMMS`, `welcomeCouponDiscountType`, `welcomeCouponStartDays`, `welcomeCouponDaysUntilExpires`, `welcomeCouponAmountDiscount`, `welcomeCouponAmountMinimumPurchase`, `welcomeCouponItemId`, `welcomeCouponText`, `defaultProgram`) VALUES
  (1, 'TORO Rewards Program', 1, 0, 200, 1.0, 1, 1, 1, 1, NULL, 1, 0, 30, 10.0, NULL, NULL, NULL, 'Thank you for being a loyal customer!', 0, 0, 1, 0, 30, 0.0, NULL, NULL, NULL, 0);

CREATE TABLE `rewardtracking` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `accountId` INT NULL,
  `date` DATETIME NULL,
  `amount` DOUBLE NULL,
  `type` INT NULL,
  `referenceId` INT NULL,
  `pointsReceived` INT NULL,
  `pointMultiplier` DOUBLE NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `salesposition` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `periodId` INT NULL,
  `itemId` INT NULL,
  `productType` INT NULL,
  `numberSold` INT NULL,
  `profit` DOUBLE NULL,
  `profitPercentage` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `salespositionperiod` (
  `type` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `start` DATETIME NULL,
  `end` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `salestax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `receiptName` VARCHAR(255) NULL,
  `frequency` INT NULL,
  `type` INT NULL,
  `amount` DOUBLE NULL,
  `applyToType` INT NULL,
  `includeInSalesTaxCalculations` TEXT NULL,
  `productTypesRestricted` TEXT NULL,
  `startDate` DATETIME NULL,
  `endDate` DATETIME NULL,
  `active` TINYINT(1) NULL,
  `notes` TEXT NULL,
  `compoundTaxOn` TEXT NULL,
  `calculationOrder` INT NULL,
  `includeInCustomerPricing` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `salestaxpaid` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `frequency` INT NULL,
  `year` INT NULL,
  `month` INT NULL,
  `quarter` TEXT NULL,
  `start` DATETIME NULL,
  `end` DATETIME NULL,
  `datePaid` DATETIME NULL,
  `cashDeposited` TEXT NULL,
  `cashSales` TEXT NULL,
  `creditSales` TEXT NULL,
  `otherSales` TEXT NULL,
  `totalSales` TEXT NULL,
  `taxableSales` TEXT NULL,
  `nonTaxableSales` TEXT NULL,
  `taxCollected` TEXT NULL,
  `taxDue` TEXT NULL,
  `discount` DOUBLE NULL,
  `penalty` TEXT NULL,
  `interest` TEXT NULL,
  `amountPaid` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sellxpack` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemsPerPack` INT NULL,
  `productType` INT NULL,
  `qohRequired` INT NULL,
  `discountAmount` DOUBLE NULL,
  `discountPercentage` DOUBLE NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `serializeditem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `serialNumber` TEXT NULL,
  `itemId` INT NULL,
  `dateReceived` DATETIME NULL,
  `purchaseOrderId` INT NULL,
  `dateSold` DATETIME NULL,
  `transactionType` INT NULL,
  `transactionId` INT NULL,
  `transactionLineItemId` INT NULL,
  `dateReturned` DATETIME NULL,
  `returnId` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `SHAPE` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `value` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smokeprices` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `preTaxAmount` DOUBLE NULL,
  `price` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sms` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `messageSid` VARCHAR(255) NULL,
  `sentDate` DATETIME NULL,
  `toNumber` BIGINT NULL,
  `fromNumber` BIGINT NULL,
  `message` TEXT NULL,
  `status` VARCHAR(255) NULL,
  `isread` TINYINT(1) NULL,
  `messageServiceId` INT NULL,
  `incoming` TINYINT(1) NULL,
  `errorCode` INT NULL,
  `errorMessage` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smscampaign` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `message` TEXT NULL,
  `mms` TINYINT(1) NULL,
  `dateTime` DATETIME NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smscampaignauto` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `sent` DATE NULL,
  `type` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smscampaignmessage` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `campaignMessageId` INT NULL,
  `phoneNumber` BIGINT NULL,
  `messageId` VARCHAR(255) NULL,
  `mms` TINYINT(1) NULL,
  `legacy` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsconsent` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `phoneNumber` BIGINT NULL,
  `status` INT NULL,
  `statusDate` DATETIME NULL,
  `statusSetByUserId` INT NULL,
  `messageId` VARCHAR(255) NULL,
  `smsId` INT NULL,
  `notes` TEXT NULL,
  `legacy` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smserror` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `smssentid` INT NULL,
  `info` TEXT NULL,
  `resolved` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsMDR` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `year` INT NULL,
  `month` INT NULL,
  `type` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `reportId` VARCHAR(255) NULL,
  `filename` VARCHAR(255) NULL,
  `billed` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsMDRDetails` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` INT NULL,
  `messageId` VARCHAR(255) NULL,
  `direction` TEXT NULL,
  `source` BIGINT NULL,
  `destination` BIGINT NULL,
  `dateTime` DATETIME NULL,
  `errorCode` TEXT NULL,
  `messageSegments` INT NULL,
  `segmentNumber` INT NULL,
  `messageLength` INT NULL,
  `billable` TINYINT(1) NULL,
  `sourceCountry` TEXT NULL,
  `sourceState` TEXT NULL,
  `sourceLata` TEXT NULL,
  `destinationCountry` TEXT NULL,
  `destinationState` TEXT NULL,
  `destinationLata` TEXT NULL,
  `messageClass` TEXT NULL,
  `campaignId` VARCHAR(255) NULL,
  `dlrCode` INT NULL,
  `mdrId` VARCHAR(255) NULL,
  `messageStatus` TEXT NULL,
  `carrierName` VARCHAR(255) NULL,
  `locationId` INT NULL,
  `campaignClass` TEXT NULL,
  `storeId` INT NULL,
  `smsMDRId` INT NULL,
  `hbInvoiceId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsmenu` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `word` TEXT NULL,
  `action` INT NULL,
  `content` TEXT NULL,
  `description` TEXT NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  `menuWord` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsmessageservice` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `messageServiceType` TEXT NULL,
  `messageServiceSid` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsmessageservicephonenumbers` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `sid` VARCHAR(255) NULL,
  `phoneNumber` BIGINT NULL,
  `messageServiceId` INT NULL,
  `datePurchased` DATETIME NULL,
  `dateReleased` DATETIME NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsRegisteredStore` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `storeName` VARCHAR(255) NULL,
  `storePhoneNumber` BIGINT NULL,
  `storeStreetNumber` TEXT NULL,
  `storeStreet` TEXT NULL,
  `storeCity` TEXT NULL,
  `storeState` TEXT NULL,
  `storeZip` TEXT NULL,
  `storeCountry` TEXT NULL,
  `businessIdentity` TEXT NULL,
  `businessType` TEXT NULL,
  `companyType` TEXT NULL,
  `stockTickerAndExchange` TEXT NULL,
  `businessRegistrationName` VARCHAR(255) NULL,
  `businessRegistrationNumberTaxEIN` TEXT NULL,
  `businessRegistrationType` TEXT NULL,
  `industry` TEXT NULL,
  `website` TEXT NULL,
  `regionsOfOperation` TEXT NULL,
  `ownerFirstName` VARCHAR(255) NULL,
  `ownerLastName` VARCHAR(255) NULL,
  `ownerEmail` TEXT NULL,
  `ownerTitle` TEXT NULL,
  `ownerPhoneNumber` TEXT NULL,
  `ownerJobPosition` TEXT NULL,
  `valid` TINYINT(1) NULL,
  `registered` TINYINT(1) NULL,
  `registeredNotes` TEXT NULL,
  `registeredDate` DATETIME NULL,
  `invoiced` TINYINT(1) NULL,
  `sidSubAccount` TEXT NULL,
  `sidMessageService` TEXT NULL,
  `bwSiteId` INT NULL,
  `bwLocationId` INT NULL,
  `bwCampaignRegistryId` VARCHAR(255) NULL,
  `bwCampaignRegistryStatus` INT NULL,
  `bwPhoneNumber` BIGINT NULL,
  `bwPhoneNumberOrderId` VARCHAR(255) NULL,
  `bwPhoneNumberOrderRequestedNumber` BIGINT NULL,
  `bwTCR_BrandId` VARCHAR(255) NULL,
  `bwTCR_CspId` VARCHAR(255) NULL,
  `bwTCR_UniversalEIN` TEXT NULL,
  `numberLinked` TINYINT(1) NULL,
  `toroApiKey` VARCHAR(255) NULL,
  `allowed` TINYINT(1) NULL,
  `allowedCampaign` TINYINT(1) NULL,
  `mpsAllotted` DOUBLE NULL,
  `campaignCurrentlySending` TINYINT(1) NULL,
  `campaignMessagesCount` INT NULL,
  `campaignMessagesSent` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsRegisteredStoreIpAddress` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `ipAddress` VARCHAR(255) NULL,
  `added` DATETIME NULL,
  `submitted` DATETIME NULL,
  `approved` DATETIME NULL,
  `smsRegisteredStoreId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smssent` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `createdDate` DATETIME NULL,
  `phoneNumber` BIGINT NULL,
  `text` TEXT NULL,
  `tag` VARCHAR(255) NULL,
  `mms` TINYINT(1) NULL,
  `status` INT NULL,
  `messageId` VARCHAR(255) NULL,
  `provider` INT NULL,
  `segmentCount` INT NULL,
  `json` TEXT NULL,
  `lastAttempt` DATETIME NULL,
  `sentDate` DATETIME NULL,
  `whoSentInviteMessage` INT NULL,
  `urgency` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `smsStoreStatus` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `storeState` TEXT NULL,
  `storeName` VARCHAR(255) NULL,
  `allowedSendingMessage` TINYINT(1) NULL,
  `allowedSendingCampaign` TINYINT(1) NULL,
  `mpsAllotted` DOUBLE NULL,
  `campaignCurrentlySending` TINYINT(1) NULL,
  `campaignMessagesCount` INT NULL,
  `campaignMessagesSent` INT NULL,
  `bwRegistrationComplete` TINYINT(1) NULL,
  `bwPhoneNumber` BIGINT NULL,
  `bwSiteId` INT NULL,
  `bwLocationId` INT NULL,
  `bwTCR_CampaignRegistryId` VARCHAR(255) NULL,
  `bwTCR_BrandId` VARCHAR(255) NULL,
  `toroApiKey` VARCHAR(255) NULL,
  `bulkCellProviderLookupComplete` TINYINT(1) NULL,
  `legacyCampaignSent` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `specialstorehours` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `dt` DATETIME NULL,
  `open` TEXT NULL,
  `close` TEXT NULL,
  `customerBanner` TEXT NULL,
  `userId` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `specialtax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `frequency` INT NULL,
  `type` INT NULL,
  `amount` DOUBLE NULL,
  `applyToType` INT NULL,
  `itemAmountMin` DOUBLE NULL,
  `itemAmountMax` DOUBLE NULL,
  `capAmount` DOUBLE NULL,
  `productTypesRestricted` TEXT NULL,
  `startDate` DATETIME NULL,
  `endDate` DATETIME NULL,
  `active` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `station` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `computerName` VARCHAR(255) NULL,
  `storeId` INT NULL,
  `stationName` VARCHAR(255) NULL,
  `stationId` INT NULL,
  `stationDescription` TEXT NULL,
  `cashDrawerType` INT NULL,
  `hidAddressAdjustForUSBCashDrawer` INT NULL,
  `isMainStationForStore` TINYINT(1) NULL,
  `defaultCreditCardDeviceId` VARCHAR(255) NULL,
  `defaultPath` TEXT NULL,
  `heartbeat` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `stationconfig` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `stationId` INT NULL,
  `isMainStation` TINYINT(1) NULL,
  `description` TEXT NULL,
  `updateAllowed` TINYINT(1) NULL,
  `type` VARCHAR(255) NULL,
  `currentVersionId` INT NULL,
  `suspend` TINYINT(1) NULL,
  `suspendReason` TEXT NULL,
  `lastOnline` DATETIME NULL,
  `computerModel` TEXT NULL,
  `serialNumber` TEXT NULL,
  `windowsProductKey` VARCHAR(255) NULL,
  `windowsPurchaseDate` DATETIME NULL,
  `windowsPurchaseOrderId` VARCHAR(255) NULL,
  `windowsPurchaseLocation` TEXT NULL,
  `purchaseDate` DATETIME NULL,
  `purchaseLocation` TEXT NULL,
  `purchaseOrderId` VARCHAR(255) NULL,
  `hbNotes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `stationconfig_mainStations` (
  `computerModel` TEXT NULL,
  `purchaseDate` DATETIME NULL,
  `isMainStation` TINYINT(1) NULL,
  `lastOnline` DATETIME NULL,
  `windowsPurchaseLocation` TEXT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `windowsPurchaseOrderId` VARCHAR(255) NULL,
  `serialNumber` TEXT NULL,
  `currentVersionId` INT NULL,
  `storeid` INT NULL,
  `updateAllowed` TINYINT(1) NULL,
  `purchaseOrderId` VARCHAR(255) NULL,
  `hbNotes` TEXT NULL,
  `stationid` INT NULL,
  `suspend` TINYINT(1) NULL,
  `purchaseLocation` TEXT NULL,
  `windowsProductKey` VARCHAR(255) NULL,
  `type` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `windowsPurchaseDate` DATETIME NULL,
  `suspendReason` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `stationipaddress` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `stationId` INT NULL,
  `ipAddress` VARCHAR(255) NULL,
  `dateTime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `stationprinter` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `printerName` VARCHAR(255) NULL,
  `stationid` INT NULL,
  `printerType` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `store` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `streetAddress` TEXT NULL,
  `city` VARCHAR(255) NULL,
  `state` VARCHAR(255) NULL,
  `zip` VARCHAR(255) NULL,
  `storePhoneNumber` TEXT NULL,
  `storeCellNumber` TEXT NULL,
  `website` TEXT NULL,
  `email` VARCHAR(255) NULL,
  `facebook` TEXT NULL,
  `instagram` TEXT NULL,
  `twitter` TEXT NULL,
  `emailSignature` TEXT NULL,
  `logoForEmail` TEXT NULL,
  `lat` TEXT NULL,
  `lon` TEXT NULL,
  `industry` INT NULL,
  `trackWeatherOnTransactions` TINYINT(1) NULL,
  `floorplanClass` TEXT NULL,
  `databaseUpdatedTo` INT NULL,
  `lastBackup` DATETIME NULL,
  `openOrClosed` INT NULL,
  `active` TINYINT(1) NULL,
  `suffix` TEXT NULL,
  `toroApiKey` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storemessageexternal` (
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `messageTemplate` TEXT NULL,
  `messageGroupId` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storeMessageExternalAttachment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeMessageExternalId` INT NULL,
  `versionId` INT NULL,
  `dateTime` DATETIME NULL,
  `notes` TEXT NULL,
  `userId` INT NULL,
  `content` LONGBLOB NULL,
  `fileExtension` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storemessageexternalgroup` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storemessageexternalsent` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeMessageExternalId` INT NULL,
  `storeMessageExternalAttachmentId` INT NULL,
  `versionId` INT NULL,
  `userId` INT NULL,
  `dateSent` DATETIME NULL,
  `firstName` VARCHAR(255) NULL,
  `lastName` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `message` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storenotes` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `title` TEXT NULL,
  `notes` TEXT NULL,
  `tags` TEXT NULL,
  `storeNotesGroupId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storenotesgroup` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `tags` TEXT NULL,
  `orderIndex` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storestat` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dt` DATETIME NULL,
  `statKey` INT NULL,
  `statValue` INT NULL,
  `sId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storestatdefinitions` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `sqlQuery` TEXT NULL,
  `returnType` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storeSupportPlan` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `hbSupportPlanId` INT NULL,
  `startDate` DATETIME NULL,
  `endDate` DATETIME NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `storeSupportPlanDiscount` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `storeSupportPlanId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `strength` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `value` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `surveyoption` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `optionText` TEXT NULL,
  `orderIndex` INT NULL,
  `surveyId` INT NULL,
  `tagId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `surveyquestion` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `question` TEXT NULL,
  `startDate` DATETIME NULL,
  `endDate` DATETIME NULL,
  `active` TINYINT(1) NULL,
  `includeOther` TINYINT(1) NULL,
  `onlyAskAccounts` TINYINT(1) NULL,
  `startOfTransaction` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `surveyresult` (
  `userId` INT NULL,
  `otherReason` TEXT NULL,
  `tabId` INT NULL,
  `accountId` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `surveyId` INT NULL,
  `surveyOptionId` INT NULL,
  `dateTime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `systemdiscount` (
  `name` VARCHAR(255) NULL,
  `value1` DOUBLE NULL,
  `timeEnd` TIME NULL,
  `dow` TEXT NULL,
  `type` VARCHAR(255) NULL,
  `value3` DOUBLE NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `active` TINYINT(1) NULL,
  `value2` DOUBLE NULL,
  `dateStart` DATETIME NULL,
  `dateEnd` DATETIME NULL,
  `timeStart` TIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `systemdiscountbrand` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `listNumber` INT NULL,
  `discountId` INT NULL,
  `brandId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `systemdiscountitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `listNumber` INT NULL,
  `discountId` INT NULL,
  `itemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tab` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `cardFiledUnder` TEXT NULL,
  `location` TEXT NULL,
  `card` TEXT NULL,
  `total` DOUBLE NULL,
  `empId` INT NULL,
  `date` DATETIME NULL,
  `birthday` DATE NULL,
  `birthdayAcquiredby` TEXT NULL,
  `birthdayAcquiredByUser` INT NULL,
  `traceId` INT NULL,
  `accountId` INT NULL,
  `notes` TEXT NULL,
  `closed` TINYINT(1) NOT NULL DEFAULT 0,
  `transactionId` INT NULL,
  `closedIllegally` TEXT NULL,
  `dateClosed` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tabitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pId` INT NULL,
  `itemId` INT NULL,
  `total` DOUBLE NULL,
  `quantity` INT NULL,
  `itemName` VARCHAR(255) NULL,
  `pointsUsed` INT NULL,
  `salesEmployeeId` INT NULL,
  `taxExempt` TINYINT(1) NULL,
  `discountAmount` DOUBLE NULL,
  `dateTime` DATETIME NULL,
  `productTypeId` INT NULL,
  `profit` DOUBLE NULL,
  `notes` TEXT NULL,
  `itemSkuItemsPerSku` INT NULL,
  `itemSkuId` INT NULL,
  `itemSkuQuantity` INT NULL,
  `itemSkuRetail` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `updated` TINYINT(1) NULL,
  `itemRetail` DOUBLE NULL,
  `discountType` TEXT NULL,
  `discountPercentage` DOUBLE NULL,
  `costForTaxCalculation` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `totalWithTax` DOUBLE NULL,
  `discountReason` TEXT NULL,
  `itemType` INT NULL,
  `datePaid` DATETIME NULL,
  `paidTransactionId` INT NULL,
  `paidTransactionLineItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tabitemtax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionLineItemId` INT NULL,
  `taxId` INT NULL,
  `numberOfItems` INT NULL,
  `productType` INT NULL,
  `amountForCalculation` DOUBLE NULL,
  `taxToCompound` DOUBLE NULL,
  `taxAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tablerefreshingrules` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `tableName` VARCHAR(255) NULL,
  `action` TEXT NULL,
  `orderIndex` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tabpayment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `tabId` INT NULL,
  `tabpayment` LONGBLOB NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tag` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `tag` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `tagType` INT NULL,
  `showOnWebsite` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `taglink` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `linkId` INT NULL,
  `tagId` INT NULL,
  `tag` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `taxexemptorg` (
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `taxexemptorganization` (
  `name` VARCHAR(255) NULL,
  `notes` TEXT NULL,
  `taxExemptNumber` TEXT NULL,
  `contactName` VARCHAR(255) NULL,
  `taxExemptOrOutOfState` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `phone` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `taxexempttransactiondetails` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `referenceType` INT NULL,
  `referenceId` INT NULL,
  `addressId` INT NULL,
  `shippingDate` DATE NULL,
  `trackingNumber` TEXT NULL,
  `shippingMethod` TEXT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `timezone` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `timezone` TEXT NULL,
  `adjustment` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `todolist` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `status` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `todolistaccess` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `userId` INT NULL,
  `todolistId` INT NULL,
  `accessLevel` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `todolistitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `todoListId` INT NULL,
  `orderInList` INT NULL,
  `description` TEXT NULL,
  `dateCreation` DATETIME NULL,
  `dateToBeCompletedBy` DATETIME NULL,
  `dateCompleted` DATETIME NULL,
  `status` DOUBLE NULL,
  `priority` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `todolistitemnote` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `toDoListItemId` INT NULL,
  `userId` INT NULL,
  `dateTime` DATETIME NULL,
  `note` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `todolistitemnotification` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `userId` INT NULL,
  `dateTime` DATETIME NULL,
  `toDoListItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `trace` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `timestamp` DATETIME NULL,
  `employeeId` INT NULL,
  `tabId` INT NULL,
  `transactionId` INT NULL,
  `closed` TINYINT(1) NULL,
  `flagged` TINYINT(1) NULL,
  `total` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tracelog` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `code` INT NULL,
  `traceId` INT NULL,
  `dateTime` DATETIME NULL,
  `employeeid` INT NULL,
  `lineItemNumber` INT NULL,
  `itemId` INT NULL,
  `description` TEXT NULL,
  `quantity` INT NULL,
  `discountType` TEXT NULL,
  `discountDollars` DOUBLE NULL,
  `discountPercentage` DOUBLE NULL,
  `lineItemTotal` DOUBLE NULL,
  `transactionTotal` DOUBLE NULL,
  `details` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transaction` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `discount` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `profit` DOUBLE NULL,
  `subtotal` DOUBLE NULL,
  `tax` DOUBLE NULL,
  `roundUpAmount` DOUBLE NULL,
  `total` DOUBLE NULL,
  `accountid` INT NULL,
  `date` DATE NULL,
  `employeeId` INT NULL,
  `birthday` DATE NULL,
  `birthdayAcquiredBy` TEXT NULL,
  `birthdayAcquiredByUser` INT NULL,
  `temp` DOUBLE NULL,
  `humidity` DOUBLE NULL,
  `rain` TINYINT(1) NULL,
  `snow` TINYINT(1) NULL,
  `weatherReports` TEXT NULL,
  `status` INT NULL,
  `traceid` INT NULL,
  `taxExemptId` INT NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  `updated` TINYINT(1) NULL,
  `takeout` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionlayaway` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `discount` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `profit` DOUBLE NULL,
  `subtotal` DOUBLE NULL,
  `tax` DOUBLE NULL,
  `roundUpAmount` DOUBLE NULL,
  `total` DOUBLE NULL,
  `accountid` INT NULL,
  `date` DATE NULL,
  `employeeId` INT NULL,
  `birthday` DATE NULL,
  `birthdayAcquiredBy` TEXT NULL,
  `birthdayAcquiredByUser` INT NULL,
  `temp` DOUBLE NULL,
  `humidity` DOUBLE NULL,
  `rain` TINYINT(1) NULL,
  `snow` TINYINT(1) NULL,
  `weatherReports` TEXT NULL,
  `status` INT NULL,
  `traceid` INT NULL,
  `taxExemptId` INT NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  `updated` TINYINT(1) NULL,
  `takeout` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionlineitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pId` INT NULL,
  `itemId` INT NULL,
  `total` DOUBLE NULL,
  `quantity` INT NULL,
  `itemName` VARCHAR(255) NULL,
  `pointsUsed` INT NULL,
  `salesEmployeeId` INT NULL,
  `taxExempt` TINYINT(1) NULL,
  `discountAmount` DOUBLE NULL,
  `dateTime` DATETIME NULL,
  `productTypeId` INT NULL,
  `profit` DOUBLE NULL,
  `notes` TEXT NULL,
  `itemSkuItemsPerSku` INT NULL,
  `itemSkuId` INT NULL,
  `itemSkuQuantity` INT NULL,
  `itemSkuRetail` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `updated` TINYINT(1) NULL,
  `itemRetail` DOUBLE NULL,
  `discountType` TEXT NULL,
  `discountPercentage` DOUBLE NULL,
  `costForTaxCalculation` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `totalWithTax` DOUBLE NULL,
  `discountReason` TEXT NULL,
  `itemType` INT NULL,
  `datePaid` DATETIME NULL,
  `paidTransactionId` INT NULL,
  `paidTransactionLineItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionlineitemlayaway` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pId` INT NULL,
  `itemId` INT NULL,
  `total` DOUBLE NULL,
  `quantity` INT NULL,
  `itemName` VARCHAR(255) NULL,
  `pointsUsed` INT NULL,
  `salesEmployeeId` INT NULL,
  `taxExempt` TINYINT(1) NULL,
  `discountAmount` DOUBLE NULL,
  `dateTime` DATETIME NULL,
  `productTypeId` INT NULL,
  `profit` DOUBLE NULL,
  `notes` TEXT NULL,
  `itemSkuItemsPerSku` INT NULL,
  `itemSkuId` INT NULL,
  `itemSkuQuantity` INT NULL,
  `itemSkuRetail` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `updated` TINYINT(1) NULL,
  `itemRetail` DOUBLE NULL,
  `discountType` TEXT NULL,
  `discountPercentage` DOUBLE NULL,
  `costForTaxCalculation` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `totalWithTax` DOUBLE NULL,
  `discountReason` TEXT NULL,
  `itemType` INT NULL,
  `datePaid` DATETIME NULL,
  `paidTransactionId` INT NULL,
  `paidTransactionLineItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionlineitemlayawaytax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionLineItemId` INT NULL,
  `taxId` INT NULL,
  `numberOfItems` INT NULL,
  `productType` INT NULL,
  `amountForCalculation` DOUBLE NULL,
  `taxToCompound` DOUBLE NULL,
  `taxAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionlineitemtax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionLineItemId` INT NULL,
  `taxId` INT NULL,
  `numberOfItems` INT NULL,
  `productType` INT NULL,
  `amountForCalculation` DOUBLE NULL,
  `taxToCompound` DOUBLE NULL,
  `taxAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionlineitemvoided` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pId` INT NULL,
  `itemId` INT NULL,
  `total` DOUBLE NULL,
  `quantity` INT NULL,
  `itemName` VARCHAR(255) NULL,
  `pointsUsed` INT NULL,
  `salesEmployeeId` INT NULL,
  `taxExempt` TINYINT(1) NULL,
  `discountAmount` DOUBLE NULL,
  `dateTime` DATETIME NULL,
  `productTypeId` INT NULL,
  `profit` DOUBLE NULL,
  `notes` TEXT NULL,
  `itemSkuItemsPerSku` INT NULL,
  `itemSkuId` INT NULL,
  `itemSkuQuantity` INT NULL,
  `itemSkuRetail` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `updated` TINYINT(1) NULL,
  `itemRetail` DOUBLE NULL,
  `discountType` TEXT NULL,
  `discountPercentage` DOUBLE NULL,
  `costForTaxCalculation` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `totalWithTax` DOUBLE NULL,
  `discountReason` TEXT NULL,
  `itemType` INT NULL,
  `datePaid` DATETIME NULL,
  `paidTransactionId` INT NULL,
  `paidTransactionLineItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionlineitemvoidedtax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionLineItemId` INT NULL,
  `taxId` INT NULL,
  `numberOfItems` INT NULL,
  `productType` INT NULL,
  `amountForCalculation` DOUBLE NULL,
  `taxToCompound` DOUBLE NULL,
  `taxAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionpayment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `userId` INT NULL,
  `transactionId` INT NULL,
  `paymentMethod` INT NULL,
  `amount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionpaymentdiscountorfee` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `paymentTypeId` INT NULL,
  `discountOrFee` DOUBLE NULL,
  `description` TEXT NULL,
  `receiptName` VARCHAR(255) NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionpaymenttype` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `method` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transactionvoided` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dateTime` DATETIME NULL,
  `discount` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `profit` DOUBLE NULL,
  `subtotal` DOUBLE NULL,
  `tax` DOUBLE NULL,
  `roundUpAmount` DOUBLE NULL,
  `total` DOUBLE NULL,
  `accountid` INT NULL,
  `date` DATE NULL,
  `employeeId` INT NULL,
  `birthday` DATE NULL,
  `birthdayAcquiredBy` TEXT NULL,
  `birthdayAcquiredByUser` INT NULL,
  `temp` DOUBLE NULL,
  `humidity` DOUBLE NULL,
  `rain` TINYINT(1) NULL,
  `snow` TINYINT(1) NULL,
  `weatherReports` TEXT NULL,
  `status` INT NULL,
  `traceid` INT NULL,
  `taxExemptId` INT NULL,
  `storeId` INT NULL,
  `stationId` INT NULL,
  `updated` TINYINT(1) NULL,
  `takeout` TINYINT(1) NULL,
  `notes` TEXT NULL,
  `voidedBy` INT NULL,
  `voidedDateTime` DATETIME NULL,
  `voidReason` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transfer` (
  `userId` INT NULL,
  `notes` TEXT NULL,
  `name` VARCHAR(255) NULL,
  `fromCost` DOUBLE NULL,
  `toCost` DOUBLE NULL,
  `dateTime` DATETIME NULL,
  `profitChange` DOUBLE NULL,
  `transferCount` INT NULL,
  `toQuantity` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `fromQuantity` INT NULL,
  `complete` TINYINT(1) NULL,
  `fromRetail` DOUBLE NULL,
  `toRetail` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `transferitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `typeOfTransferItem` INT NULL,
  `transferId` INT NULL,
  `itemQuantity` INT NULL,
  `itemSkuId` INT NULL,
  `itemId` INT NULL,
  `itemCost` DOUBLE NULL,
  `itemRetail` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `twimlautomatedvoicemessage` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `active` TINYINT(1) NULL,
  `voice` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `twimlautomatedvoicemessagecontent` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `orderIndex` INT NULL,
  `type` INT NULL,
  `content` TEXT NULL,
  `parentId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `updateQueries` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `updateId` INT NULL,
  `versionId` INT NULL,
  `orderToRun` INT NULL,
  `query` TEXT NULL,
  `description` TEXT NULL,
  `updateInsertQuery` TINYINT(1) NULL,
  `status` VARCHAR(255) NULL,
  `dateTried` TEXT NULL,
  `dateExecuted` TEXT NULL,
  `updatedOn` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `updateSchedule` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `configId` INT NULL,
  `versionId` INT NULL,
  `whenToUpdate` DATETIME NULL,
  `updatedOn` DATETIME NULL,
  `status` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `user` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `employeeid` VARCHAR(255) NULL,
  `firstname` VARCHAR(255) NULL,
  `lastname` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `phonenumber` BIGINT NULL,
  `phoneserviceprovider` VARCHAR(255) NULL,
  `complimit` DOUBLE NULL,
  `accesslevel` INT NULL,
  `password` VARCHAR(255) NULL,
  `rate` DOUBLE NULL,
  `rateType` TEXT NULL,
  `weeksInSalaryPeriod` INT NULL,
  `hoursExpectedInSalaryPeriod` DOUBLE NULL,
  `excludefromcreditcardtips` TINYINT(1) NULL,
  `requireCashAmountToBeProvided` TINYINT(1) NULL,
  `requireClockIn` TINYINT(1) NULL,
  `sendHBInvoices` TINYINT(1) NULL,
  `active` TINYINT(1) NULL,
  `sendreports` TINYINT(1) NULL,
  `showstatistics` TINYINT(1) NULL,
  `accountId` INT NULL,
  `discountLimit` INT NULL,
  `charsRequiredDiscountReason` INT NULL,
  `charsRequiredIncreaseQOH` INT NULL,
  `charsRequiredDecreaseQOH` INT NULL,
  `autoPrintAccessCodes` TINYINT(1) NULL,
  `receivesCommission` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `userglobal` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `storeId` INT NULL,
  `firstname` VARCHAR(255) NULL,
  `lastname` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `phonenumber` BIGINT NULL,
  `phoneserviceprovider` VARCHAR(255) NULL,
  `active` TINYINT(1) NULL,
  `accessLevel` INT NULL,
  `sendHBInvoices` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `userPreference` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `systemName` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `type` INT NULL,
  `value` VARCHAR(255) NULL,
  `possibleValues` TEXT NULL,
  `userId` INT NULL,
  `groupId` INT NULL,
  `remindersGiven` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `userPreferenceGroup` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `orderIndex` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `vendor` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `phone` BIGINT NULL,
  `email` VARCHAR(255) NULL,
  `contactName` VARCHAR(255) NULL,
  `accountNumber` TEXT NULL,
  `emailableOrder` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `version` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `version` VARCHAR(255) NULL,
  `releaseDate` DATETIME NULL,
  `description` TEXT NULL,
  `prereqVersionId` INT NULL,
  `forceUpdate` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `weathertype` (
  `image` TEXT NULL,
  `type` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `webimage` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `referenceId` INT NULL,
  `type` INT NULL,
  `filename` VARCHAR(255) NULL,
  `eCommSiteId` INT NULL,
  `wooCommerceId` BIGINT NULL,
  `urlWordPress` TEXT NULL,
  `path` TEXT NULL,
  `pathTransparent` TEXT NULL,
  `displayOrder` INT NULL,
  `useTransparent` TINYINT(1) NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wholesaleaccount` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `officeContactFirstName` VARCHAR(255) NULL,
  `officeContactLastName` VARCHAR(255) NULL,
  `contactCell` BIGINT NULL,
  `businessPhone` TEXT NULL,
  `website` TEXT NULL,
  `defaultBillingAddressId` INT NULL,
  `defaultShippingAddressId` INT NULL,
  `defaultBillingContactId` INT NULL,
  `email` VARCHAR(255) NULL,
  `address` TEXT NULL,
  `city` VARCHAR(255) NULL,
  `state` VARCHAR(255) NULL,
  `zip` VARCHAR(255) NULL,
  `taxExemptNumber` TEXT NULL,
  `active` TINYINT(1) NULL,
  `taxId` VARCHAR(255) NULL,
  `taxIdExpiration` DATE NULL,
  `companyIdForPurchaseOrders` INT NULL,
  `usaepayCustomerId` INT NULL,
  `wholesaleRep` INT NULL,
  `notes` TEXT NULL,
  `initialBalance` DOUBLE NULL,
  `initialBalanceNotes` TEXT NULL,
  `accountType` INT NULL,
  `accountPaymentType` INT NULL,
  `markupWarning` TINYINT(1) NULL,
  `parentId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wholesaleaccountpricing` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `wholesaleAccountId` INT NULL,
  `indicatorType` INT NULL,
  `indicatorId` INT NULL,
  `adjustmentType` INT NULL,
  `adjustmentAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wholesalepayment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `wholesaleaccountid` INT NULL,
  `date` DATETIME NULL,
  `paymenttype` INT NULL,
  `amount` DOUBLE NULL,
  `notes` TEXT NULL,
  `creditCardAccountId` INT NULL,
  `tranKey` VARCHAR(255) NULL,
  `batchKey` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wholesalepaymentinvoice` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `wholesalePaymentId` INT NULL,
  `invoiceId` INT NULL,
  `amount` DOUBLE NULL,
  `employeeId` INT NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wishlist` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `quantity` INT NULL,
  `dateAdded` DATETIME NULL,
  `accountId` INT NULL,
  `systemGenerated` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wishlistpurchase` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `wishListId` INT NULL,
  `quantity` INT NULL,
  `total` DOUBLE NULL,
  `transactionId` INT NULL,
  `dateTime` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wishlistrecipient` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `firstName` VARCHAR(255) NULL,
  `lastName` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `phoneNumber` BIGINT NULL,
  `messageIdForConsent` TEXT NULL,
  `smsIdForConsent` INT NULL,
  `accountId` INT NULL,
  `legacy` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommercecategory` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `referenceType` INT NULL,
  `referenceId` INT NULL,
  `wooCommerceId` BIGINT NULL,
  `eCommSiteId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommercefraudfailedrules` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `lookup` VARCHAR(255) NULL,
  `display` TEXT NULL,
  `weight` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceiteminformation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemId` INT NULL,
  `eCommSiteId` INT NULL,
  `wooCommerceId` BIGINT NULL,
  `onlineStoreName` VARCHAR(255) NULL,
  `onlineStoreDescription` TEXT NULL,
  `onlineStoreFeaturedItem` TINYINT(1) NULL,
  `wooCommercePermalink` TEXT NULL,
  `onlineStoreDisplayOrder` INT NULL,
  `onlineStoreConfigurationDisplay` INT NULL,
  `siteId` INT NULL,
  `permalink` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceitemmapping` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `woocommerceProductId` INT NULL,
  `retail` DOUBLE NULL,
  `itemId` INT NULL,
  `itemSkuId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceitemskuinformation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `itemSkuId` INT NULL,
  `eCommSiteId` INT NULL,
  `wooCommerceId` BIGINT NULL,
  `onlineStoreConfigurationRetailPricing` INT NULL,
  `onlineStoreConfigurationQOH` INT NULL,
  `onlineStoreConfigurationRetailPricingDiscount` DOUBLE NULL,
  `onlineStoreConfigurationRetailPricingManualSetPrice` DOUBLE NULL,
  `onlineStoreConfigurationQOHManualSetQOH` INT NULL,
  `onlineStoreConfigurationDisplay` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceitemsync` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `eCommSiteId` INT NULL,
  `itemId` INT NULL,
  `dateSyncRequested` DATETIME NULL,
  `nextTimeToAttemptSync` DATETIME NULL,
  `date` DATETIME NULL,
  `qoh` INT NULL,
  `reason` TEXT NULL,
  `reasonCode` INT NULL,
  `billable` TINYINT(1) NULL,
  `notes` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceorder` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `eCommSiteId` INT NULL,
  `wooCommerceId` BIGINT NULL,
  `status` INT NULL,
  `dateCreated` DATETIME NULL,
  `dateModified` DATETIME NULL,
  `accountId` INT NULL,
  `customerNotes` TEXT NULL,
  `storeNotes` TEXT NULL,
  `couponNotes` TEXT NULL,
  `billingId` INT NULL,
  `shippingId` INT NULL,
  `shippingMethod` INT NULL,
  `totalTax` DOUBLE NULL,
  `total` DOUBLE NULL,
  `paymentMethod` INT NULL,
  `paymentTransactionId` VARCHAR(255) NULL,
  `datePaid` DATETIME NULL,
  `dateCompleted` DATETIME NULL,
  `storeStatus` INT NULL,
  `transactionId` INT NULL,
  `authCode` TEXT NULL,
  `lastFour` TEXT NULL,
  `avsCode` TEXT NULL,
  `billingShippingMatch` TINYINT(1) NULL,
  `transactionKey` VARCHAR(255) NULL,
  `batchKey` VARCHAR(255) NULL,
  `nameOnCard` TEXT NULL,
  `customerIpAddress` TEXT NULL,
  `riskLevel` DOUBLE NULL,
  `fraudAttempts` INT NULL,
  `fraudScore` INT NULL,
  `fraudFailedRules` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceorderlineitem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pId` INT NULL,
  `itemId` INT NULL,
  `total` DOUBLE NULL,
  `quantity` INT NULL,
  `itemName` VARCHAR(255) NULL,
  `pointsUsed` INT NULL,
  `salesEmployeeId` INT NULL,
  `taxExempt` TINYINT(1) NULL,
  `discountAmount` DOUBLE NULL,
  `dateTime` DATETIME NULL,
  `productTypeId` INT NULL,
  `profit` DOUBLE NULL,
  `notes` TEXT NULL,
  `itemSkuItemsPerSku` INT NULL,
  `itemSkuId` INT NULL,
  `itemSkuQuantity` INT NULL,
  `itemSkuRetail` DOUBLE NULL,
  `cost` DOUBLE NULL,
  `updated` TINYINT(1) NULL,
  `itemRetail` DOUBLE NULL,
  `discountType` TEXT NULL,
  `discountPercentage` DOUBLE NULL,
  `costForTaxCalculation` DOUBLE NULL,
  `salesTax` DOUBLE NULL,
  `totalWithTax` DOUBLE NULL,
  `discountReason` TEXT NULL,
  `itemType` INT NULL,
  `datePaid` DATETIME NULL,
  `paidTransactionId` INT NULL,
  `paidTransactionLineItemId` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceorderlineitemtax` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `transactionLineItemId` INT NULL,
  `taxId` INT NULL,
  `numberOfItems` INT NULL,
  `productType` INT NULL,
  `amountForCalculation` DOUBLE NULL,
  `taxToCompound` DOUBLE NULL,
  `taxAmount` DOUBLE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceorderriskassessment` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `wooCommerceOrderId` INT NULL,
  `riskAVS` DOUBLE NULL,
  `riskAVSValue` TEXT NULL,
  `riskAddressesMatch` DOUBLE NULL,
  `riskAddressesMatchValue` TEXT NULL,
  `riskAddressesMatchAddOnReason` TEXT NULL,
  `riskNameMatch` DOUBLE NULL,
  `riskNameMatchValue` TEXT NULL,
  `riskIdVerification` DOUBLE NULL,
  `riskIdVerificationValue` TEXT NULL,
  `riskShippingMethod` DOUBLE NULL,
  `riskShippingMethodValue` TEXT NULL,
  `riskOrderCount` DOUBLE NULL,
  `riskOrderCountValue` TEXT NULL,
  `riskItemsInTransaction` DOUBLE NULL,
  `riskItemsInTransactionValue` TEXT NULL,
  `riskCustomerIpAddress` DOUBLE NULL,
  `riskCustomerIpAddressValue` TEXT NULL,
  `riskWooCommerceAntiFraudScore` DOUBLE NULL,
  `riskWooCommerceAntiFraudScoreValue` TEXT NULL,
  `riskWooCommerceAntiFraudScoreTooltip` TEXT NULL,
  `notes` TEXT NULL,
  `userIdCleared` INT NULL,
  `notesCleared` TEXT NULL,
  `dateCleared` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommerceshippingmethod` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `woocommercemethodid` VARCHAR(255) NULL,
  `displayText` VARCHAR(255) NULL,
  `type` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommercesite` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `nameShort` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `websiteAddress` TEXT NULL,
  `wooCommerceKey` VARCHAR(255) NULL,
  `wooCommerceSecret` TEXT NULL,
  `wordpressUsername` VARCHAR(255) NULL,
  `wordpressPassword` TEXT NULL,
  `timestampLogging` TINYINT(1) NULL,
  `active` TINYINT(1) NULL,
  `productTypes` TEXT NULL,
  `brandIds` TEXT NULL,
  `qohRequired` INT NULL,
  `tagsToExclude` TEXT NULL,
  `tagsToInclude` TEXT NULL,
  `sellSingles` TINYINT(1) NULL,
  `sellXPack` TINYINT(1) NULL,
  `inventoryUnderQOHThreshold` INT NULL,
  `inventoryZeroQOH` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommercesiteproducttyperules` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `productTypeId` INT NULL,
  `wooCommerceSiteId` INT NULL,
  `qohRequired` INT NULL,
  `tagsToExclude` TEXT NULL,
  `tagsToInclude` TEXT NULL,
  `inventoryUnderQOHThreshold` INT NULL,
  `inventoryZeroQOH` INT NULL,
  `sellSingles` TINYINT(1) NULL,
  `sellXPack` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `woocommercestorestatus` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `status` VARCHAR(255) NULL,
  `displayOrder` INT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `youtube` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `youtubeId` VARCHAR(255) NULL,
  `description` TEXT NULL,
  `active` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ------------------------------------------------------------------------------------------
-- 2. Other spellings of table names (views, only with lower_case_table_names=0)
-- ------------------------------------------------------------------------------------------

SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `accessFunctions` AS SELECT * FROM `accessfunctions`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `accountimportantdate` AS SELECT * FROM `accountImportantDate`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `analyticorderdetails` AS SELECT * FROM `analyticOrderDetails`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `BODY` AS SELECT * FROM `body`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `cigarBinder` AS SELECT * FROM `cigarbinder`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `cigarCountry` AS SELECT * FROM `cigarcountry`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `cigarFiller` AS SELECT * FROM `cigarfiller`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `cigarWrapper` AS SELECT * FROM `cigarwrapper`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `COLOR` AS SELECT * FROM `color`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `commissionResult` AS SELECT * FROM `commissionresult`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `COUNTRY` AS SELECT * FROM `country`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `giftCertificate` AS SELECT * FROM `giftcertificate`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `giftCertificateontab` AS SELECT * FROM `giftcertificateontab`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `guiData` AS SELECT * FROM `guidata`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `invoiceDetails` AS SELECT * FROM `invoicedetails`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `itemSku` AS SELECT * FROM `itemsku`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `itemSkuBarcode` AS SELECT * FROM `itemskubarcode`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `itemStats` AS SELECT * FROM `itemstats`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `orderdetails` AS SELECT * FROM `orderDetails`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `producttype` AS SELECT * FROM `productType`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `producttypemetadataoptions` AS SELECT * FROM `ProductTypeMetaDataOptions`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `purchaseOrder` AS SELECT * FROM `purchaseorder`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `receiptbandline` AS SELECT * FROM `receiptBandLine`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `salesTax` AS SELECT * FROM `salestax`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `shape` AS SELECT * FROM `SHAPE`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `smsConsent` AS SELECT * FROM `smsconsent`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `STRENGTH` AS SELECT * FROM `strength`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `surveyOption` AS SELECT * FROM `surveyoption`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `surveyResult` AS SELECT * FROM `surveyresult`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `traceLog` AS SELECT * FROM `tracelog`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `transactionPayment` AS SELECT * FROM `transactionpayment`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;
SET @s = IF(@@lower_case_table_names = 0, 'CREATE VIEW `updatequeries` AS SELECT * FROM `updateQueries`', 'DO 0');
PREPARE st FROM @s;
EXECUTE st;
DEALLOCATE PREPARE st;

-- ------------------------------------------------------------------------------------------
-- 3. Rows the code expects
-- ------------------------------------------------------------------------------------------

-- Access function groups the code checks by id (SystemAccess.ACCESS_GROUP_*); group 0 (All Access)
-- and access level 0 (none) must keep id 0 in their AUTO_INCREMENT columns.

SET SESSION sql_mode = CONCAT(@@SESSION.sql_mode, ',NO_AUTO_VALUE_ON_ZERO');

INSERT INTO `accessfunctiongroups` (`id`, `groupName`, `groupDescription`, `displayOrder`) VALUES
  (-100, 'NEEDS INFORMATION', 'Functions registered on first use that still need a group.', 100),
  (-2, 'Developer Only', 'Only developer users.', 2),
  (-1, 'Admin User / Developer Only', 'Only admin and developer users.', 1),
  (0, 'All Access', 'Every user.', 0);

-- The built-in access levels (AccessLevel.ACCESS_LEVEL_ADMIN_USER / ACCESS_LEVEL_NONE), which a
-- user's accessLevel names by id, and the level a newly created employee gets (id 4, which
-- DialogAccountInformation gives every new employee): the store's first own level, number 1.

INSERT INTO `accesslevels` (`id`, `accessLevel`, `accessName`, `maxDiscount`, `notes`) VALUES
  (-1, -1, 'Admin User', 100, 'Every function.'),
  (0, 0, 'No Access', 0, 'Only the functions every user has.'),
  (4, 1, 'New Employee', 0, 'The level a newly created employee gets.');

-- The account level every new account gets (AccountLevel.NONE): no discounts, no membership.

INSERT INTO `membershiplevel` (`id`, `level`, `name`, `cost`, `credit`, `itemId`, `isMembership`, `isActive`) VALUES
  (1, 0, 'None', 0, 0, NULL, 0, 1);

-- Access functions of the AC constants (id = SystemAccess.getAccessFunctionIdForString(name)),
-- in the needs-information group until a level is given them, and the main window and the date
-- picker (which the owner setup opens before any user exists) for everyone.
-- Dialog functions are registered by SystemAccess on first use.

INSERT INTO `accessfunctions` (`id`, `accessFunctionGroupId`, `name`, `systemName`, `description`, `displayOrder`) VALUES
  (-1336797091, -100, 'AC_ACCOUNT_VAULT_LINKS', 'AC_ACCOUNT_VAULT_LINKS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ACCOUNT_VAULT_LINKS', 0),
  (1142691667, -100, 'AC_COMMISSION_MODIFICATION', 'AC_COMMISSION_MODIFICATION', 'com.solvitor.smoke.pos.data.user.access.AC.AC_COMMISSION_MODIFICATION', 0),
  (-350181818, -100, 'AC_COUPON_WORDLIST_ADD', 'AC_COUPON_WORDLIST_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_COUPON_WORDLIST_ADD', 0),
  (2029384933, -100, 'AC_COUPON_WORDLIST_EDIT', 'AC_COUPON_WORDLIST_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_COUPON_WORDLIST_EDIT', 0),
  (1781675053, -100, 'AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT', 'AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT', 0),
  (1083672392, -100, 'AC_DRAWER_CLOSE_REQUIRE_TAG', 'AC_DRAWER_CLOSE_REQUIRE_TAG', 'com.solvitor.smoke.pos.data.user.access.AC.AC_DRAWER_CLOSE_REQUIRE_TAG', 0),
  (-53392673, -100, 'AC_EDIT_USER_INFORMATION_BASIC', 'AC_EDIT_USER_INFORMATION_BASIC', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_BASIC', 0),
  (-716325607, -100, 'AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS', 'AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS', 0),
  (-359830444, -100, 'AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE', 0),
  (646809095, -100, 'AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS', 0),
  (-2127189903, -100, 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_RECEIVES_COMMISSION', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_RECEIVES_COMMISSION', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_RECEIVES_COMMISSION', 0),
  (-1109708193, -100, 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_REQUIRE_DISCOUNT_REASON', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_REQUIRE_DISCOUNT_REASON', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_REQUIRE_DISCOUNT_REASON', 0),
  (838909140, -100, 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES', 'AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES', 0),
  (-864027449, -100, 'AC_EDIT_USER_INFORMATION_SENSITIVE', 'AC_EDIT_USER_INFORMATION_SENSITIVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_SENSITIVE', 0),
  (-650884559, -100, 'AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 'AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 0),
  (927025329, -100, 'AC_FORCE_OPT_OUT', 'AC_FORCE_OPT_OUT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_FORCE_OPT_OUT', 0),
  (-1873225361, -100, 'AC_GATEWAY_MERCHANT_ID_EDIT', 'AC_GATEWAY_MERCHANT_ID_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_MERCHANT_ID_EDIT', 0),
  (-1426287114, -100, 'AC_GATEWAY_PASSWORD_EDIT', 'AC_GATEWAY_PASSWORD_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_EDIT', 0),
  (-1972492202, -100, 'AC_GATEWAY_PASSWORD_HINT_EDIT', 'AC_GATEWAY_PASSWORD_HINT_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_HINT_EDIT', 0),
  (-1971981071, -100, 'AC_GATEWAY_PASSWORD_HINT_VIEW', 'AC_GATEWAY_PASSWORD_HINT_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_HINT_VIEW', 0),
  (-1425775983, -100, 'AC_GATEWAY_PASSWORD_VIEW', 'AC_GATEWAY_PASSWORD_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_PASSWORD_VIEW', 0),
  (-642026341, -100, 'AC_GATEWAY_USERNAME_EDIT', 'AC_GATEWAY_USERNAME_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_GATEWAY_USERNAME_EDIT', 0),
  (-1045460649, -100, 'AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION', 'AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION', 0),
  (465946909, -100, 'AC_ITEM_BARCODE_ADD_MANUFACTURER', 'AC_ITEM_BARCODE_ADD_MANUFACTURER', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_ADD_MANUFACTURER', 0),
  (-656200806, -100, 'AC_ITEM_BARCODE_DELETE_BARCODE', 'AC_ITEM_BARCODE_DELETE_BARCODE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_DELETE_BARCODE', 0),
  (-902444980, -100, 'AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE', 'AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE', 0),
  (-640038613, -100, 'AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED', 'AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED', 0),
  (-2030516550, -100, 'AC_ITEM_VIEW_AVERAGE_COST', 'AC_ITEM_VIEW_AVERAGE_COST', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_AVERAGE_COST', 0),
  (-1114124517, -100, 'AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE', 'AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE', 0),
  (-1592408897, -100, 'AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE', 'AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE', 0),
  (-1665700720, -100, 'AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW', 'AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW', 0),
  (-668864096, -100, 'AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU', 'AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU', 0),
  (-1824365572, -100, 'AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU', 'AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU', 0),
  (-2141430872, -100, 'AC_ONLINE_STORE_VIEW_TAB', 'AC_ONLINE_STORE_VIEW_TAB', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ONLINE_STORE_VIEW_TAB', 0),
  (2009461790, -100, 'AC_ORDER_RETURN_VIEW_PENDING', 'AC_ORDER_RETURN_VIEW_PENDING', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ORDER_RETURN_VIEW_PENDING', 0),
  (1915709067, -100, 'AC_ORDER_RETURN_VIEW_UNVERIFY', 'AC_ORDER_RETURN_VIEW_UNVERIFY', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ORDER_RETURN_VIEW_UNVERIFY', 0),
  (-145226495, -100, 'AC_ORDER_RETURN_VIEW_VERIFIED', 'AC_ORDER_RETURN_VIEW_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_ORDER_RETURN_VIEW_VERIFIED', 0),
  (-1322251871, -100, 'AC_PROCESSOR_MERCHANT_ID_EDIT', 'AC_PROCESSOR_MERCHANT_ID_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_MERCHANT_ID_EDIT', 0),
  (-1189829884, -100, 'AC_PROCESSOR_PASSWORD_EDIT', 'AC_PROCESSOR_PASSWORD_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_EDIT', 0),
  (-767945720, -100, 'AC_PROCESSOR_PASSWORD_HINT_EDIT', 'AC_PROCESSOR_PASSWORD_HINT_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_HINT_EDIT', 0),
  (-767434589, -100, 'AC_PROCESSOR_PASSWORD_HINT_VIEW', 'AC_PROCESSOR_PASSWORD_HINT_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_HINT_VIEW', 0),
  (-1189318753, -100, 'AC_PROCESSOR_PASSWORD_VIEW', 'AC_PROCESSOR_PASSWORD_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_PASSWORD_VIEW', 0),
  (-405569111, -100, 'AC_PROCESSOR_USERNAME_EDIT', 'AC_PROCESSOR_USERNAME_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PROCESSOR_USERNAME_EDIT', 0),
  (1610718529, -100, 'AC_PURCHASE_ORDERS_MARK_VERIFIED', 'AC_PURCHASE_ORDERS_MARK_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_MARK_VERIFIED', 0),
  (1293352359, -100, 'AC_PURCHASE_ORDERS_VIEW_MANUAL', 'AC_PURCHASE_ORDERS_VIEW_MANUAL', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_VIEW_MANUAL', 0),
  (-603742580, -100, 'AC_PURCHASE_ORDERS_VIEW_ORDERED', 'AC_PURCHASE_ORDERS_VIEW_ORDERED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_VIEW_ORDERED', 0),
  (-79220810, -100, 'AC_PURCHASE_ORDERS_VIEW_PENDING', 'AC_PURCHASE_ORDERS_VIEW_PENDING', 'com.solvitor.smoke.pos.data.user.access.AC.AC_PURCHASE_ORDERS_VIEW_PENDING', 0),
  (-450633272, -100, 'AC_STORE_NOTES_ADD', 'AC_STORE_NOTES_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_ADD', 0),
  (-1084610141, -100, 'AC_STORE_NOTES_EDIT', 'AC_STORE_NOTES_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_EDIT', 0),
  (-263948632, -100, 'AC_STORE_NOTES_GROUP_ADD', 'AC_STORE_NOTES_GROUP_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_GROUP_ADD', 0),
  (407646403, -100, 'AC_STORE_NOTES_GROUP_EDIT', 'AC_STORE_NOTES_GROUP_EDIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_GROUP_EDIT', 0),
  (1279388925, -100, 'AC_STORE_NOTES_GROUP_REMOVE', 'AC_STORE_NOTES_GROUP_REMOVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_GROUP_REMOVE', 0),
  (1739927005, -100, 'AC_STORE_NOTES_REMOVE', 'AC_STORE_NOTES_REMOVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_STORE_NOTES_REMOVE', 0),
  (-1658398522, -100, 'AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP', 'AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP', 0),
  (79746530, -100, 'AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL', 'AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL', 0),
  (-41680302, -100, 'AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP', 'AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP', 0),
  (453978107, -100, 'AC_TRANSACTION_TAB_NOTES_ADD', 'AC_TRANSACTION_TAB_NOTES_ADD', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_TAB_NOTES_ADD', 0),
  (1189049963, -100, 'AC_TRANSACTION_TAB_NOTES_VIEW', 'AC_TRANSACTION_TAB_NOTES_VIEW', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_TAB_NOTES_VIEW', 0),
  (-1176387774, -100, 'AC_TRANSACTION_VIEW_COST_AND_PROFIT', 'AC_TRANSACTION_VIEW_COST_AND_PROFIT', 'com.solvitor.smoke.pos.data.user.access.AC.AC_TRANSACTION_VIEW_COST_AND_PROFIT', 0),
  (-1212842012, -100, 'AC_VIEW_USER_INFORMATION_BASIC', 'AC_VIEW_USER_INFORMATION_BASIC', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_BASIC', 0),
  (295609076, -100, 'AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS', 'AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS', 0),
  (1619535692, -100, 'AC_VIEW_USER_INFORMATION_SENSITIVE', 'AC_VIEW_USER_INFORMATION_SENSITIVE', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_SENSITIVE', 0),
  (345557644, -100, 'AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 'AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 'com.solvitor.smoke.pos.data.user.access.AC.AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS', 0),
  (-819800973, -100, 'AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED', 'AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED', 0),
  (1777289123, -100, 'AC_WHOLESALE_INVOICE_VIEW_ORDERED', 'AC_WHOLESALE_INVOICE_VIEW_ORDERED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_VIEW_ORDERED', 0),
  (-1993156403, -100, 'AC_WHOLESALE_INVOICE_VIEW_PENDING', 'AC_WHOLESALE_INVOICE_VIEW_PENDING', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_VIEW_PENDING', 0),
  (327661106, -100, 'AC_WHOLESALE_INVOICE_VIEW_VERIFIED', 'AC_WHOLESALE_INVOICE_VIEW_VERIFIED', 'com.solvitor.smoke.pos.data.user.access.AC.AC_WHOLESALE_INVOICE_VIEW_VERIFIED', 0),
  (-2060739342, 0, 'Main Window', 'MAIN_WINDOW', 'SystemAccess.ACCESS_FUNCTION_ID_MAIN_WINDOW', 0),
  (-1036309441, 0, 'DialogSelectDateTime', 'DialogSelectDateTime', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime', 0);

-- The screens written for issue 10, each with the id SMoKEDialog checks for it (the hash of its simple class name,
-- SystemAccess.getAccessFunctionId). The date and time pickers are opened without a user (PanelDateComponent), so they
-- are in the All Access group (0, SystemAccess.ACCESS_GROUP_ALL_ACCESS); the others wait for a group (-100).
INSERT IGNORE INTO accessfunctiongroups (id, groupName, groupDescription, displayOrder) VALUES
(0, 'All Access', 'Functions every user, and screens opened without a user, may use.', 0);
INSERT IGNORE INTO accessfunctions (id, accessFunctionGroupId, name, systemName, description, displayOrder) VALUES
(-1036309441, 0, 'DialogSelectDateTime', 'DialogSelectDateTime', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime', 0),
(1278624113, 0, 'DialogSelectTime', 'DialogSelectTime', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectTime', 0),
(601021125, -100, 'DialogBirthdayInput', 'DialogBirthdayInput', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogBirthdayInput', 0),
(493045349, -100, 'DialogToDoAddNote', 'DialogToDoAddNote', 'com.solvitor.smoke.pos.data.misc.listToDo.gui.DialogToDoAddNote', 0),
(-1947944941, -100, 'DialogSetupDiscountLevelsForAccountEdit', 'DialogSetupDiscountLevelsForAccountEdit', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupDiscountLevelsForAccountEdit', 0),
(-1202085947, -100, 'DialogSetupColors', 'DialogSetupColors', 'com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupColors', 0),
(513869568, -100, 'DialogRefund', 'DialogRefund', 'com.solvitor.smoke.pos.gui.dialogs.transaction.DialogRefund', 0),
(-366167112, -100, 'DialogPromotions', 'DialogPromotions', 'com.solvitor.smoke.pos.gui.dialogs.transaction.discount.DialogPromotions', 0),
(-1302316844, -100, 'DialogAccountCreatePIN', 'DialogAccountCreatePIN', 'com.solvitor.smoke.pos.gui.dialogs.customerService.DialogAccountCreatePIN', 0),
(1230094668, -100, 'DialogConsumableInventorySetup', 'DialogConsumableInventorySetup', 'com.solvitor.smoke.pos.gui.dialogs.inventory.DialogConsumableInventorySetup', 0);

-- The login screens, for every user: the second login that names who uses an admin override code (DialogLogin,
-- DialogLockout: SystemAccess.getUserDontPromptToClockInOrCheckAnything(<their class>)) checks that class's id, the
-- lockout opens for the user locked out, and the login opens the code request before anyone is logged in (no user).
-- The progress bar, which the online store sync tool opens with no user at its shutdown (DialogOnlineStoreSyncTool).
INSERT IGNORE INTO accessfunctions (id, accessFunctionGroupId, name, systemName, description, displayOrder) VALUES
(1673901793, 0, 'DialogLogin', 'DialogLogin', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLogin', 0),
(-1996742725, 0, 'DialogLockout', 'DialogLockout', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogLockout', 0),
(1678893485, 0, 'DialogAdminPasswordRequest', 'DialogAdminPasswordRequest', 'com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAdminPasswordRequest', 0),
(1909179422, 0, 'DialogProgressBar', 'DialogProgressBar', 'com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar', 0);


-- Payment types, found by name through SMoKEMetaData.getPaymentTypeIDs(); comps are 99 and 100
-- (SalesTax: paymentMethod = 99 or 100, paymentType < 98 for money payments).

INSERT INTO `transactionpaymenttype` (`id`, `method`) VALUES
  (1, 'Cash'),
  (2, 'CC/Deb'),
  (3, 'CC/Deb Online'),
  (4, 'Check'),
  (5, 'Gift Card'),
  (6, 'Virtual Gift Card'),
  (7, 'Credit Card [Retail]'),
  (8, 'Credit Card [CNP]'),
  (9, 'Credit Card [Online]'),
  (10, 'Credit Card On File [Retail]'),
  (11, 'Credit Card On File [CNP]'),
  (12, 'PayPal'),
  (13, 'Venmo'),
  (14, 'Cash App'),
  (15, 'Swipe Simple'),
  (16, 'Debit'),
  (17, 'Other'),
  (18, 'Account Hold'),
  (19, 'Payroll'),
  (20, 'COD'),
  (21, 'Company Credit'),
  (22, 'Trade With Wholesale Account'),
  (99, 'Comp Employee'),
  (100, 'Comp Store');

-- Promotion types (Discount.DISCOUNT_TYPE_*), offered by DialogChooseDiscountType and applied by
-- MainFunctionsTS.applyDiscounts.

INSERT INTO `discounttype` (`type`, `description`) VALUES
  ('BRAND_BUYXGETX', 'Buy X Get X by Brand'),
  ('SPECIFIC_BUYXGETX', 'Buy Specific Cigars, Get Other Cigars Discounted'),
  ('SPECIFIC_BUYXGETSAMEX', 'Buy Specific Cigars, Get the Same Cigars Discounted'),
  ('PERCENT_IF', 'Percentage Off Eligible Items');

-- Message types the code looks up by tag (SMoKEMetaData.getMessageType, SmokeUtils.sendMessageToUsers),
-- each sent through the system e-mail session (-4, the screens' default) until the store picks its own.

INSERT INTO `messageTypes` (`id`, `tag`, `prettyText`, `description`, `sessionToUse`) VALUES
  (1, 'item_reorder_alert', 'Item Reorder Alert', 'Items that fell below their reorder point.', -4),
  (2, 'periodic_sales_report', 'Periodic Sales Report', 'The sales report sent on its schedule.', -4),
  (3, 'user_adjusting_qoh_access_failure', 'QOH Adjustment Refused', 'A user without access tried to adjust quantity on hand.', -4),
  (4, 'todo_list', 'To Do List', 'To do list items due.', -4),
  (5, 'access_request', 'Access Request', 'A user asked for access to a function.', -4),
  (6, 'clocking_in_out_override', 'Clock In/Out Override', 'A clock in or out was overridden.', -4);

-- System users (SystemAccess.SOLVITOR_BAE_USER_ID, ONLINE_STORE_USER_ID, and the support user
-- KOSTA_USER_ID = 0 that SystemAccess.loadPanicAccounts looks up); inactive, no password. Id 0 is
-- kept by the NO_AUTO_VALUE_ON_ZERO set above.

INSERT INTO `user` (`id`, `employeeid`, `firstname`, `lastname`, `accesslevel`, `active`) VALUES
  (0, 'SUPPORT', 'Support', 'User', 0, 0),
  (-1, 'SYSTEM', 'SolvitorBAE', 'System', 0, 0),
  (-2, 'ONLINE', 'Online', 'Store', 0, 0);

-- The start hour of the business day, which the store setup screen reads and saves with every
-- store (its field is shown only in support's mode); 0: the day starts at midnight. The screens'
-- colours (HBLNFSettings: base, accent, primary as r,g,b), which every start loads.

INSERT INTO `properties` (`name`, `value`, `active`) VALUES
  ('hour_to_start_new_business_day', '0', 1),
  ('color_rgb_base', '64,64,64', 1),
  ('color_rgb_accent', '255,255,255', 1),
  ('color_rgb_primary', '0,128,128', 1);

-- Phone services and their e-mail-to-text gateways (PhoneServiceProviderFactory: number + address;
-- the long address for texts over 140 characters). The owner and user screens require one.

INSERT INTO `phoneserviceprovider` (`phoneServiceProvider`, `emailAddress`, `longEmailAddress`) VALUES
  ('AT&T', '@txt.att.net', '@mms.att.net'),
  ('Google Fi', '@msg.fi.google.com', '@msg.fi.google.com'),
  ('T-Mobile', '@tmomail.net', '@tmomail.net'),
  ('Verizon', '@vtext.com', '@vzwpix.com');

-- System product types (Constants.PRODUCT_TYPE_SYSTEM_TAXABLE / _NON_TAXABLE) and brand.

INSERT INTO `productType` (`id`, `active`, `productType`, `returnable`, `eligibleForRewards`) VALUES
  (-1, 1, 'System (Taxable)', 0, 0),
  (-2, 1, 'System (Non-Taxable)', 0, 0);

INSERT INTO `brand` (`id`, `name`, `receiptName`, `active`) VALUES (-1, 'System', 'System', 0);

-- Cigar details: id 1 is the unknown value every item falls back to (HBItem.setDefaultsIfUnknown);
-- the item details screen selects it when an item has none.

INSERT INTO `color` (`id`, `value`) VALUES (1, 'Unknown');
INSERT INTO `strength` (`id`, `value`) VALUES (1, 'Unknown');
INSERT INTO `body` (`id`, `value`) VALUES (1, 'Unknown');
INSERT INTO `SHAPE` (`id`, `value`) VALUES (1, 'Unknown');

-- The system packaging types of item skus (ItemSkuPackagingType.PACKAGING_*).

INSERT INTO `itemskupackagingtype` (`id`, `description`, `displayOrder`, `active`, `systemType`) VALUES
  (-1, 'Ounce', 1, 1, 1),
  (-2, 'Ounces', 2, 1, 1),
  (-3, 'Case', 3, 1, 1),
  (-4, 'Single', 4, 1, 1),
  (-5, 'Box', 5, 1, 1),
  (-6, 'Pack', 6, 1, 1);

-- The label sizes the label printers use (SMoKEMetaData.getLabelSmall = id 1, getLabelMedium =
-- id 2), in inches; the printer setup's label dimensions screen edits these two rows.

INSERT INTO `labeldimensions` (`id`, `description`, `actualWidth`, `actualHeight`, `printWidth`, `printHeight`, `printX`, `printY`, `fontBarcodeSize`, `fontTextSize`) VALUES
  (1, 'Small Label', 1.0, 0.5, 1.0, 0.5, 0.0, 0.0, 9, 7),
  (2, 'Medium Label', 2.25, 1.25, 2.25, 1.25, 0.0, 0.0, 9, 7);

-- System items (Constants.ID_*), each with one SKU of one item that is its master SKU.

INSERT INTO `cigar` (`id`, `name`, `receiptName`, `brandId`, `productType`, `active`, `sellable`, `doInventory`, `doAnalytics`, `availableOnWebsite`, `recommendable`, `isAllowedToBePurchased`, `eligibleForRewards`, `reprintLabel`) VALUES
  (-1, 'Virtual Gift Card', 'Virtual Gift Card', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-2, 'Gift Card', 'Gift Card', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-99, 'Coupon', 'Coupon', -1, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-100, 'Gratuity', 'Gratuity', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-101, 'Manufacturer Tax', 'Manufacturer Tax', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-102, 'Manufacturer Discount', 'Manufacturer Discount', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-103, 'Manufacturer Shipping', 'Manufacturer Shipping', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-104, 'Miscellaneous (Non-Taxable)', 'Miscellaneous (Non-Taxable)', -1, -2, 1, 0, 0, 0, 0, 0, 0, 1, 0),
  (-105, 'Miscellaneous (Taxable)', 'Miscellaneous (Taxable)', -1, -1, 1, 0, 0, 0, 0, 0, 0, 1, 0),
  (-106, 'Refund', 'Refund', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-107, 'Customer Discount', 'Customer Discount', -1, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-108, 'Shipping', 'Shipping', -1, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-109, 'Gratuity (Automatic)', 'Gratuity (Automatic)', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-110, 'Payment Discount or Fee', 'Payment Discount or Fee', -1, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0),
  (-999, 'Unknown', 'Unknown', -1, -2, 1, 0, 0, 0, 0, 0, 0, 0, 0);

INSERT INTO `itemsku` (`id`, `itemId`, `itemsPerSku`, `cost`, `retail`, `isManfSku`, `active`, `masterSku`, `orderable`) VALUES
  (-1, -1, 1, 0, 0, 0, 1, 1, 0),
  (-2, -2, 1, 0, 0, 0, 1, 1, 0),
  (-99, -99, 1, 0, 0, 0, 1, 1, 0),
  (-100, -100, 1, 0, 0, 0, 1, 1, 0),
  (-101, -101, 1, 0, 0, 0, 1, 1, 0),
  (-102, -102, 1, 0, 0, 0, 1, 1, 0),
  (-103, -103, 1, 0, 0, 0, 1, 1, 0),
  (-104, -104, 1, 0, 0, 0, 1, 1, 0),
  (-105, -105, 1, 0, 0, 0, 1, 1, 0),
  (-106, -106, 1, 0, 0, 0, 1, 1, 0),
  (-107, -107, 1, 0, 0, 0, 1, 1, 0),
  (-108, -108, 1, 0, 0, 0, 1, 1, 0),
  (-109, -109, 1, 0, 0, 0, 1, 1, 0),
  (-110, -110, 1, 0, 0, 0, 1, 1, 0),
  (-999, -999, 1, 0, 0, 0, 1, 1, 0);

-- Built-in store message group and the backorder messages (DialogCompanyManagement sends -1 and -2).

INSERT INTO `storemessageexternalgroup` (`id`, `name`, `description`) VALUES (-1, 'Backorders', 'Messages about backordered items.');

INSERT INTO `storemessageexternal` (`id`, `name`, `description`, `messageTemplate`, `messageGroupId`) VALUES
  (-1, 'Backorder Inquiry', 'Asks the company about items on backorder.', 'Hello RECIPIENT_FIRST_NAME,\n\nCould you please let us know the status of the items we have on backorder with COMPANY_NAME?\n\nThank you, CURRENT_USER_FIRST_NAME\nSTORE_INFO\n\nSTORE_SIGNATURE', -1),
  (-2, 'Backorder Cancellation', 'Cancels the items on backorder.', 'Hello RECIPIENT_FIRST_NAME,\n\nPlease cancel the items we have on backorder with COMPANY_NAME.\n\nThank you, CURRENT_USER_FIRST_NAME\nSTORE_INFO\n\nSTORE_SIGNATURE', -1);

-- The one call forwarding settings row the voice module's call forwarding screen loads and saves
-- (CallForwardingActions.load): automatic mode, callers get the text-only answer open or closed.

INSERT INTO `callforwardingactions` (`id`, `mode`, `automaticAtOpenType`, `automaticAtCloseType`, `temporaryType`) VALUES (1, 0, 0, 0, 0);

-- The in-store handling statuses of online orders (WC_Constants.ORDER_STATUS_STORE_*, id 0 = received);
-- the order editor selects a status by its display order, its position in this list.

INSERT INTO `woocommercestorestatus` (`id`, `status`, `displayOrder`, `active`) VALUES
  (0, 'Received', 0, 1),
  (1, 'Communicating with Customer', 1, 1),
  (2, 'Packing', 2, 1),
  (3, 'Ready for Pickup', 3, 1),
  (4, 'Ready for Shipping', 4, 1),
  (7, 'Ready for Delivery', 5, 1),
  (5, 'Completed', 6, 1),
  (6, 'Closed', 7, 1);

SET FOREIGN_KEY_CHECKS = 1;
