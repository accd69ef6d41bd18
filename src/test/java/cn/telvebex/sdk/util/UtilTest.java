package cn.telvebex.sdk.util;

import static org.junit.Assert.assertEquals;

import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.gamebilling.response.ChargePointListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void consumerCodeListMapsToChargePoints() {
        String xml = "<consumerCodeList status=\"0\" message=\"ok\">"
                + "<consumerCodeInfo consumercode=\"006\" consumerName=\"Gold\" price=\"200\"/>"
                + "<consumerCodeInfo><consumercode>007</consumercode><consumerName>Sword</consumerName>"
                + "<price>free</price></consumerCodeInfo></consumerCodeList>";
        ChargePointListResponse list = (ChargePointListResponse) Util.getObjectFromXml(xml.getBytes());
        assertEquals("ok", list.getMessage());
        assertEquals(2, list.getChargePoints().size());
        ChargePoint gold = list.getChargePoints().get(0), sword = list.getChargePoints().get(1);
        assertEquals("006", gold.getConsumerCode());
        assertEquals("Gold", gold.getConsumerName());
        assertEquals(200, gold.getPricePoint());
        assertEquals("007", sword.getConsumerCode());
        assertEquals("Sword", sword.getConsumerName());
        assertEquals(0, sword.getPricePoint());
    }
}
