#!/bin/sh
# Starts Fenleto TV (MainActivity under Robolectric) and drives it with commands from standard
# input or from the files given: screen, click TEXT, type TEXT, back, swipe up|down, shot FILE.png, quit.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
CP="target/test-classes:target/classes:$(cat target/classpath.txt)"
cat "$@" | java -Drobolectric.usePreinstrumentedJars=false -Dkotlinx.coroutines.stacktrace.recovery=false -Xmx3g \
  -cp "$CP" org.junit.runner.JUnitCore app.fenleto.tv.ConsoleHost | grep -v '^\(JUnit version\|Time: \|OK (\|\.\)' 
