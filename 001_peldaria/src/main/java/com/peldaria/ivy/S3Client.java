package com.peldaria.ivy;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.Permission;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class S3Client {

	private final AWSCredentials awsCredentials;
	private final AmazonS3 s3;

	public S3Client(String accessKey, String secretAccessKey) {
		awsCredentials = new BasicAWSCredentials(accessKey, secretAccessKey);
		s3 = new AmazonS3Client(awsCredentials);
		// -Dpeldaria.s3.endpoint=http://host:port points the client at another S3 service, path-style
		String endpoint = System.getProperty("peldaria.s3.endpoint");
		if (endpoint != null) {
			s3.setEndpoint(endpoint);
			s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		}
	}

	public void createFolder(String bucket) {
		// upload a placeholder file so the folder exists
		s3.putObject("peldaria-ami", bucket + "/empty",
				new File("resources/empty"));
	}

	/**
	 * Adds the file with grant access to read.
	 */
	public void addFile(String bucket, File file, String name) {
		// The object is uploaded first, and only afterwards is the ACL fetched and AllUsers given
		// read, so it is briefly not public.
		String filepath = file.getAbsolutePath();
		s3.putObject(bucket, name, new File(filepath));
		// Grant Access to Read
		AccessControlList acl = s3.getObjectAcl(bucket, name);
		acl.grantPermission(GroupGrantee.AllUsers, Permission.Read);
		s3.setObjectAcl(bucket, name, acl);
	}

	public HashSet<String> listFolders(String bucketName, String prefix) {
		String delimiter = "/";
		// A trailing slash is added so that "runs" does not also match "runs2/". The delimiter
		// groups keys into their next folder level.
		if (!prefix.endsWith(delimiter)) {
			prefix += delimiter;
		}
		HashSet<String> paths = new HashSet<String>();
		ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
				.withBucketName(bucketName).withPrefix(prefix)
				.withDelimiter(delimiter);
		// Every listing page is read, so no folder is missed under a large prefix.
		ObjectListing currentListing = s3.listObjects(listObjectsRequest);

		for (String s : currentListing.getCommonPrefixes()) {
			paths.add(s);
		}
		while (currentListing.isTruncated()) {
			currentListing = s3.listNextBatchOfObjects(currentListing);
			paths.addAll(currentListing.getCommonPrefixes());
		}
		return paths;
	}
	// newest first, reduced to the folder part of each key
	private ArrayList<String> sort(ArrayList<S3ObjectSummary> summaries) {
		// Sorts the caller's list in place, newest lastModified first.
		Collections.sort(summaries, new Comparator<S3ObjectSummary>() {
		    @Override
		    public int compare(S3ObjectSummary a, S3ObjectSummary b) {
		        return b.getLastModified().compareTo(a.getLastModified());
		    }
		});
		ArrayList<String> paths = new ArrayList<String>();
		for (S3ObjectSummary s : summaries) {
			String key = s.getKey();
			// Keeps everything up to and including the last slash, so "runs/42/report.html"
			// becomes "runs/42/". A key with no slash becomes "".
			key = key.substring(0, key.lastIndexOf("/") + 1);
			paths.add(key);
		}
		return paths;
	}
	public ArrayList<String> listIvyFoldersByTime(String bucketName, String prefix) {
		String delimiter = "/";
		if (!prefix.endsWith(delimiter)) {
			prefix += delimiter;
		}
		ArrayList<S3ObjectSummary> paths = new ArrayList<S3ObjectSummary>();
		ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
				.withBucketName(bucketName).withPrefix(prefix);
		// No delimiter is set, so report.html files at any depth under the prefix are found, on
		// every listing page.
		ObjectListing currentListing = s3.listObjects(listObjectsRequest);
		List<S3ObjectSummary> summaries = new ArrayList<S3ObjectSummary>(currentListing.getObjectSummaries());
		while (currentListing.isTruncated()) {
			currentListing = s3.listNextBatchOfObjects(currentListing);
			summaries.addAll(currentListing.getObjectSummaries());
		}

		for (S3ObjectSummary s : summaries) {
			if (s.getKey().endsWith("report.html")) {
				paths.add(s);
			}
		}
		return sort(paths);
	}

	public void deleteFolder(String bucket, String name) throws Exception {
		// This is a plain prefix match, so "a" also deletes keys under "ab/". One listing page is
		// deleted at a time, then the rest are listed again.
		ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
				.withBucketName(bucket).withPrefix(name);
		ObjectListing currentListing = s3.listObjects(listObjectsRequest);

		List<S3ObjectSummary> toDelete = currentListing.getObjectSummaries();

		String[] paths = new String[toDelete.size()];
		int i = 0;
		for (S3ObjectSummary s : toDelete) {
			paths[i++] = s.getKey();
		}
		// An empty listing sends no delete request, which S3 would refuse with no keys.
		if (paths.length > 0) {
			s3.deleteObjects(new DeleteObjectsRequest(bucket).withKeys(paths));
		}
		if (currentListing.isTruncated()) {
			deleteFolder(bucket, name);
		}
	}

	public void getFile(String bucket, String name, File file) throws Exception {
		InputStream is = s3.getObject(bucket, name).getObjectContent();
		byte[] data = new byte[1024];
		int read;
		FileOutputStream fos = new FileOutputStream(file);
		// A read of 0 or -1 ends the copy. The streams are not closed if a read or write throws.
		while ((read = is.read(data)) > 0) {
			fos.write(data, 0, read);
		}
		is.close();
		fos.close();
	}

	public boolean fileExists(String bucket, String name) {
		return s3.doesObjectExist(bucket, name);
	}

	public String fileGetMD5(String bucket, String name) {
		// This returns the ETag, which equals the MD5 only for single part uploads without server
		// side encryption.
		return s3.getObjectMetadata(bucket, name).getETag();
	}

	// Add if required
	public void addIfRequired(String bucket, File file, String name) {
		String filepath = file.getAbsolutePath();
		// Checking and then putting is not atomic, so concurrent callers can both upload.
		if (!fileExists(bucket, name)) {
			s3.putObject(bucket, name, new File(filepath));
			// Grant Access to Read
			AccessControlList acl = s3.getObjectAcl(bucket, name);
			acl.grantPermission(GroupGrantee.AllUsers, Permission.Read);
			s3.setObjectAcl(bucket, name, acl);
		}
	}

	public void createBucketAddFolder(String bucket, File folderpath) {
		// listFiles returns null if the path is not a readable directory, and the loop then
		// throws. Subfolders are skipped.
		for (final File file : folderpath.listFiles()) {
			if (file.isFile()) {
				String filepath = file.getAbsolutePath();
				// All whitespace is removed from the key, so "a b.txt" and "ab.txt" overwrite each
				// other.
				String name = file.getName().replaceAll("\\s+", "");
				s3.putObject(bucket, name, new File(filepath));
				// Grant Access to Read
				AccessControlList acl = s3.getObjectAcl(bucket, name);
				acl.grantPermission(GroupGrantee.AllUsers, Permission.Read);
				s3.setObjectAcl(bucket, name, acl);
			}
		}
	}

}
