package com.lantavia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class HerobrineNightmareArenaTest {
    @Test
    void theCellComesFromHashBitsZeroToNineForXAndSixteenToTwentyFiveForZ() {
        // A UUID with a zero high half hashes to its low int: 0x02030005 puts 5 in bits 0-9 and 0x203 in bits 16-25.
        Vec3 destination = HerobrineNightmareArena.destination(new UUID(0L, 0x02030005L));
        assertEquals(new Vec3((5 - 512) * 4096 + 0.5, 65.0, (0x203 - 512) * 4096 + 0.5), destination);
    }
}
