package com.i2.explore.batchimportexport.dbload;

/**
 * What an Export statement exports: data, model or system administration data.
 */
enum DBLoadExportENC
{
   DATA, MODEL, SYSADMIN
}
