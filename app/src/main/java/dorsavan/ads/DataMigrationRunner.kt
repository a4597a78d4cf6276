package dorsavan.ads

/**
 * Applies every migration that asks to run, in order, and records a cleanup step for each one applied.
 */
suspend fun <T> runMigrations(
    migrations: List<StoreMigration<T>>,
    cleanUps: ArrayList<suspend () -> Unit>,
    startingData: T,
): T {
    var data = startingData
    for (migration in migrations) {
        // Each check sees the data left by earlier migrations, so list order matters.
        if (migration.shouldMigrate(data)) {
            // The cleanup is queued before migrate runs, so it stays queued even if migrate
            // throws.
            cleanUps.add { migration.cleanUp() }
            data = migration.migrate(data)
        }
    }
    return data
}
