/*
 * Builds a permission-request intent, parses the returned name and grant-code arrays into a
 * permission-to-granted map, and answers without launching when every requested permission is
 * already held. createIntent and parseResult share the same permissions extra key.
 * getSynchronousResult returns null when a launch is still needed.
 */
package contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import checks.NullChecks;

import collections.ArrayHelpers;
import collections.CollectionHelpers;
import collections.EmptyMap;
import collections.MapHelpers;

import common.AltitudeTracker;

import compat.PermissionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import tuples.Pair;

/**
 * Contract that requests a set of permissions and reports whether each one was granted.
 */
public final class RequestMultiplePermissions
        extends ActivityResultContract<String[], Map<String, Boolean>> {

    @Override
    public final Intent createIntent(ComponentActivity context, String[] input) {
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(input, "input");

        Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").
                putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        NullChecks.checkExpression(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");

        return putExtra;
    }

    @Override
    public final Map<String, Boolean> parseResult(Intent intent, int resultCode) {
        // -1 is Activity.RESULT_OK; any other code, a missing intent or either missing array
        // yields an empty map, never null.
        if (resultCode != -1 || intent == null) {
            return EmptyMap.INSTANCE;
        }

        String[] extractedStringArray = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] extractedIntArray = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

        if (extractedIntArray == null || extractedStringArray == null) {
            return EmptyMap.INSTANCE;
        }

        ArrayList grantResult = new ArrayList(extractedIntArray.length);
        for (int index = 0; index < extractedIntArray.length; index++) {
            // Code 0 is PackageManager.PERMISSION_GRANTED and maps to true; every other code maps
            // to false.
            grantResult.add(extractedIntArray[index] == 0);
        }

        ArrayList permissions = ArrayHelpers.asList(extractedStringArray);
        Iterator first = permissions.iterator();
        Iterator second = grantResult.iterator();

        // Pairing stops at the shorter list, so 3 names with 2 codes give only 2 entries.
        int max = Math.min(CollectionHelpers.sizeOf(permissions), CollectionHelpers.sizeOf(grantResult));

        ArrayList destination = new ArrayList(max);
        while (first.hasNext() && second.hasNext()) {
            Object firstItem = first.next();
            Object secondItem = second.next();

            destination.add(new Pair(firstItem, secondItem));
        }

        return MapHelpers.toMap(destination);
    }

    @Override
    public final ResultHolder getSynchronousResult(ComponentActivity context, String[] input) {
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(input, "input");

        LinkedHashMap values;
        int allGranted = 0;
        // An empty request is already satisfied, so an empty map comes back without a launch.
        if (input.length == 0) {
            return new ResultHolder(EmptyMap.INSTANCE);
        }

        // Breaks on the first permission not held, leaving allGranted at 0; it ends at 1 only when
        // every check returns 0.
        for (String str : input) {
            if (PermissionHelper.checkPermission(context, str) != 0) {
                allGranted = 0;
                break;
            } else {
                allGranted = 1;
            }
        }

        if (allGranted == 0) {
            return null;
        }

        int permissionsSize = input.length;
        // The capacity from mapCapacity is raised to at least 16.
        int capacity = AltitudeTracker.mapCapacity(permissionsSize);
        if (capacity < 16) {
            capacity = 16;
        }

        values = new LinkedHashMap(capacity);
        // Every permission maps to true, and the LinkedHashMap keeps them in input order.
        for (String str : input) {
            values.put(str, true);
        }

        return new ResultHolder(values);
    }
}
