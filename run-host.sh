#!/usr/bin/env bash
# Builds the stand-in and the plugin, then starts the example host on run/mods (type lines; `stop` ends).
set -e
cd "$(dirname "$0")"
mvn -q -B -f stubs/pom.xml install
mvn -q -B package -DskipTests
mkdir -p run/mods && cp target/HyTeleportersX.jar run/mods/
exec java -cp "stubs/target/hytale-server-stub-1.0.0.jar:stubs/target/lib/*" com.hypixel.hytale.server.core.HytaleServer run/mods
