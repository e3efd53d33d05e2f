package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmokeTest {
    @BeforeAll
    static void start() throws Exception {
        open("GD32F303CC");
    }

    @Test
    void manualFunction() throws Exception {
        choose("PA9", "USART0_TX");
        assertEquals("USART0_TX", pad("PA9").getPinUsedFunctionStr());
        assertEquals(1, pad("PA9").getPinUsedType());
        choose("PB6", "USART0_TX");
        System.out.println("PA9=" + pad("PA9").getPinUsedFunctionStr() + " PB6=" + pad("PB6").getPinUsedFunctionStr());
        clickPeripheral("USART0");
    }
}
