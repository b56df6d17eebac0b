#!/bin/sh
# Starts DCGotham in MicroEmulator (build first with: mvn -q package -DskipTests).
# Without a display it runs under xvfb-run; HEADLESS=1 runs it with no window.
cd "$(dirname "$0")"
jar="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
[ -f "$jar" ] || mvn -q dependency:get -Dartifact=org.microemu:microemulator:2.0.4
main=org.microemu.app.Main
[ -n "$HEADLESS" ] && main=org.microemu.app.Headless
set -- java -cp "$jar:target/dcgotham.jar" $main --propertiesjad target/dcgotham.jad unnamed.DCGotham
[ -z "$DISPLAY" ] && [ -z "$HEADLESS" ] && set -- xvfb-run -a "$@"
exec "$@"
