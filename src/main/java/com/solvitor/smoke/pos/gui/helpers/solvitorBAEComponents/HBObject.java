package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for display objects. Every optional accessor returns null or false, so callers must handle
 * those values unless a subclass overrides the accessor.
 */
public abstract class HBObject implements HBObjectInterface {

    protected static final Logger LOGGER = LogManager.getLogger();

    protected Integer id = null;

    public HBObject() {

    }

    /**
     * An id of -1 is accepted but logged, so it can be traced to the concrete class.
     */
    public HBObject(Integer id) {
        this.id = id;
        // The null check comes first so that unboxing a null id cannot throw.
        if (id != null && id == -1) {
            LOGGER.info("ID IS SET TO -1    |    NOTIFY SUPPORT->" + getClass().getCanonicalName());
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Defaults to toString(), so a subclass that overrides toString also changes its tooltip.
     */
    public String getToolTip() {
        return this.toString();
    }

    public Integer getItemId() {
        // To be Overridden when needed
        return null;
    }

    public Integer getItemSkuId() {
        // To be Overridden when needed
        return null;
    }

    public Integer getTransactionId() {
        // To be Overridden when needed
        return null;
    }

    public Integer getAccountIdInteger() {
        // To be Overridden when needed
        return null;
    }

    public String getItemName() {
        // To be Overridden when needed
        return null;
    }

    public boolean makeBackgroundGray() {
        // To be Overridden when needed
        return false;
    }

    public boolean makeBackgroundRed() {
        // To be Overridden when needed
        return false;
    }

    public boolean makeBackgroundGreen() {
        // To be Overridden when needed
        return false;
    }

    public boolean makeBackgroundYellow() {
        // To be Overridden when needed
        return false;
    }

    public boolean makeTextGreen() {
        // To be Overridden when needed
        return false;
    }

    public boolean makeTextRed() {
        // To be Overridden when needed
        return false;
    }

    public boolean makeTextBold() {
        // To be Overridden when needed
        return false;
    }

    /**
     * Returns placeholder text that is visible to users until a subclass overrides it.
     */
    public String getPackagingTypeWithQuantity() {
        // To be Overridden when needed
        return " - Notify Support To Implement Please";
    }

    public Color getBackgroundColor() {
        // To be Overridden when needed
        return null;
    }

    public Color getForegroundColor() {
        // To be Overridden when needed
        return null;
    }

    /**
     * The only abstract member; every concrete subclass must supply its metadata index.
     */
    public abstract int getBasicMetaDataIndex();

}
