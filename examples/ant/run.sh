#!/usr/bin/env bash
# Runs build.xml here in real Ant (org.apache.ant:ant, ant-launcher, ant-junit, ant-junit4 1.10.15 from Maven
# Central; ant-junit4 runs JUnit 4 classes) with the peldaria jar built from this checkout, against S3Proxy (start it first with
# .ci/s3proxy; for the controller targets, the controller stand-in on 127.0.0.1:18082 with the user demo/secret, see the README).
# Usage: examples/ant/run.sh [ant arguments, e.g. a target]
set -e
cd "$(dirname "$0")"
HERE=$PWD
LIB=target/ant/lib
for a in ant ant-launcher ant-junit ant-junit4; do
	[ -f $LIB/$a-1.10.15.jar ] || mvn -B -q dependency:copy -Dartifact=org.apache.ant:$a:1.10.15 -DoutputDirectory=$LIB
done
(cd ../.. && mvn -B -q package dependency:build-classpath -DskipTests -pl 001_peldaria -am -DexcludeGroupIds=org.apache.ant -Dmdep.outputFile="$HERE/target/classpath.txt")
# A bucket of S3Proxy's filesystem store is a folder.
mkdir -p "${S3PROXY_DIR:-/tmp/peldaria-s3proxy}/blobs/ivy-example" "${S3PROXY_DIR:-/tmp/peldaria-s3proxy}/blobs/blueprint-example"
# The blueprint scan of the controller target crawls controller/site, served here on 127.0.0.1:18083.
if [[ " $* " == *" controller "* ]]; then
	python3 -m http.server 18083 --bind 127.0.0.1 -d controller/site >/dev/null 2>&1 &
	site=$!
	trap 'kill $site' EXIT
	sleep 1
fi
# IvyTestRunner reads ClassLoader.findLoadedClass in the forked tests.
export JDK_JAVA_OPTIONS="--add-opens java.base/java.lang=ALL-UNNAMED"
java -Dpeldaria.s3.endpoint="${S3_ENDPOINT:-http://127.0.0.1:18081}" -cp $LIB/ant-launcher-1.10.15.jar org.apache.tools.ant.launch.Launcher \
	-Dpeldaria.classpath="$HERE/../../001_peldaria/target/peldaria-1.0-SNAPSHOT.jar:$(cat target/classpath.txt)" "$@"
