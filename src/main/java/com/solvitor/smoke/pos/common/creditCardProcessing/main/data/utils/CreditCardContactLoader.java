/*
 * Builds in-memory tables of gateway and processor contacts keyed by numeric id and answers
 * lookups by id. The constructor calls load, which fills both maps. getGateway and getProcessor
 * read those maps, and getURL turns a gateway lookup into its website or placeholder text.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import java.util.LinkedHashMap;

public class CreditCardContactLoader
{
    private LinkedHashMap<Integer, CreditCardContact> mapProcessor = null;
    private LinkedHashMap<Integer, CreditCardContact> mapGateway = null;

    public CreditCardContactLoader()
    {
        load();
    }

    /**
     * Creates new maps on every call, so reloading replaces entries rather than merging them.
     * Gateway ids are 0 and 1. Processor ids are 1 then 0, and LinkedHashMap keeps that insertion
     * order for iteration.
     */
    public void load()
    {
        mapGateway = new LinkedHashMap<Integer, CreditCardContact>();
        mapProcessor = new LinkedHashMap<Integer, CreditCardContact>();

        CreditCardContact cccGatewayUSAePay = new CreditCardContact(0, "USAePay", "866-USA-EPAY x490", "https://secure.usaepay.com",
                "https://secure.usaepay.com/_console/batchmanager", "", "", "", "Alex Sample", "555-010-0001", "alex.sample@contact.example");
        CreditCardContact cccGatewayPaya = new CreditCardContact(1, "Paya Connect", "877-470-4001|877-841-7014|800-261-0240",
                "http://merchant-portal.example", "https://merchant-portal.example/#/locations/transactions/<location_id>", "", "", "https://www.sagepayments.net/virtualterminal",
                "Jordan Example", "555-010-0002", "jordan.example@contact.example");

        mapGateway.put(cccGatewayUSAePay.getId(), cccGatewayUSAePay);
        mapGateway.put(cccGatewayPaya.getId(), cccGatewayPaya);
        
        // Id 1 can be reused because gateways and processors live in separate maps.
        CreditCardContact cccProcessNorthAmericanBancard = new CreditCardContact(1, "North American Bancard",
                "800-226-2273", "https://www.paymentshub.com", "", "", "https://vimeo.com/311902038","", "", "",
                "");
        CreditCardContact cccStandAlone = new CreditCardContact(0, "Standalone", "", "", "", "", "", "",
                "", "", "");

        mapProcessor.put(cccProcessNorthAmericanBancard.getId(), cccProcessNorthAmericanBancard);
        mapProcessor.put(cccStandAlone.getId(), cccStandAlone);
    }

    /**
     * Returns the placeholder text when getGateway gives null, for example for id 5, which has no
     * entry. Otherwise it returns the gateway's website.
     */
    public String getURL(Integer gatewayId)
    {
        String url = "<UNKNOWN> <CONTACT SUPPORT. ERR-CCCL123";
        CreditCardContact ccc = getGateway(gatewayId);
        if (ccc != null)
        {
            url = ccc.getWebsite();
        }
        return url;
    }

    public CreditCardContact getProcessor(Integer processorId)
    {
        CreditCardContact ccc = null;
        // The map is null only before load has run, and the constructor already runs it.
        if (mapProcessor == null)
        {
            load();
        }
        // A null id falls back to key 0, the standalone entry, whose details are all empty
        // strings.
        if (processorId == null)
        {
            ccc = mapProcessor.get(0);
        } else
        {
            ccc = mapProcessor.get(processorId);
        }
        return ccc;
    }

    public CreditCardContact getGateway(Integer gatewayId)
    {
        CreditCardContact ccc = null;
        if (mapGateway == null)
        {
            load();
        }
        // A null id looks up key 2. Other ids are used as given, and an id with no entry returns
        // null.
        if (gatewayId == null)
        {
            ccc = mapGateway.get(2);
        } else
        {
            ccc = mapGateway.get(gatewayId);
        }
        return ccc;
    }
}
