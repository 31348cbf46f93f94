#!/bin/sh
# The start command: builds the program, then starts it under Robolectric with the stand-ins and
# reads commands from standard input (see src/test/java/com/lorretec/appstore/Start.java).
# Usage: ./start.sh [activity class, e.g. .activity.AboutActivity]
cd "$(dirname "$0")" || exit 1
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2 || exit 1
# the box's data partition (Environment.getDataDirectory) is a folder of this machine, with its space
mkdir -p target/data
ANDROID_DATA="$PWD/target/data" exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr -Djava.security.manager=allow \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
  com.lorretec.appstore.Start "$@"
