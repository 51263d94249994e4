package com.lantavia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

/**
 * A persistent record, kept in the mod's config directory, of which players have
 * at least once survived a Herobrine nightmare chase.
 */
public final class HerobrineProgressFile
{
    private static final Path FILE_PATH = FMLPaths.CONFIGDIR.get()
        .resolve("lantavia")
        .resolve("returning_players.dat");

    /**
     * Null until the first load. After that the same set is returned to every caller and grows
     * through markSurvived. Changes made to the file while the game is running are not reread.
     */
    private static Set<UUID> cachedReturningPlayers;

    /** Set when the file exists but could not be read; the file is then never rewritten. */
    private static boolean recordUnreadable;

    /** Utility class; no instances. */
    private HerobrineProgressFile()
    {
    }

    /**
     * @return {@code true} once this player has been recorded as having survived a
     *         nightmare chase
     */
    public static boolean hasEverSurvivedNightmare(final UUID playerId)
    {
        return loadReturningPlayers().contains(playerId);
    }

    /**
     * Records permanently that this player has survived a nightmare chase.
     *
     * @param playerId the player to record
     */
    public static void markSurvived(final UUID playerId)
    {
        final Set<UUID> players = loadReturningPlayers();
        // add returns false for a player already recorded, which skips the file rewrite. An
        // unreadable record is kept as it is rather than replaced by this session's players.
        if (!players.add(playerId) || recordUnreadable)
        {
            return;
        }

        writeReturningPlayers(players);
    }

    private static synchronized Set<UUID> loadReturningPlayers()
    {
        if (cachedReturningPlayers != null)
        {
            return cachedReturningPlayers;
        }

        final Set<UUID> players = new HashSet<>();
        if (Files.isRegularFile(FILE_PATH))
        {
            try
            {
                // Expects one UUID per line; blank and surrounding whitespace are ignored.
                for (final String line : Files.readAllLines(FILE_PATH, StandardCharsets.UTF_8))
                {
                    final String trimmed = line.trim();
                    if (trimmed.isEmpty())
                    {
                        continue;
                    }

                    try
                    {
                        players.add(UUID.fromString(trimmed));
                    }
                    catch (final IllegalArgumentException ignored)
                    {
                        // A single corrupt line must not discard the entire record.
                    }
                }
            }
            catch (final IOException exception)
            {
                recordUnreadable = true;
                LantaVia.LOGGER.warn(
                    "Could not read the returning-players record; treating it as empty this session",
                    exception
                );
            }
        }

        // The result is cached even after a read failure, so the file is not read again.
        cachedReturningPlayers = players;
        return players;
    }

    private static synchronized void writeReturningPlayers(final Set<UUID> players)
    {
        try
        {
            // createDirectories also succeeds when the directory already exists.
            Files.createDirectories(FILE_PATH.getParent());
            final StringBuilder builder = new StringBuilder();
            for (final UUID playerId : players)
            {
                builder.append(playerId).append('\n');
            }

            // Rewrites the whole file from the set, one UUID per line.
            Files.writeString(FILE_PATH, builder.toString(), StandardCharsets.UTF_8);
        }
        catch (final IOException exception)
        {
            LantaVia.LOGGER.warn("Could not persist the returning-players record", exception);
        }
    }
}
