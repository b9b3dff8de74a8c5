/*
 * A stand-in for the activation (licence) library libcspllwarpper.so, bound through JNA by
 * ActivationSo / ActivationSoImpl in csf-activation. It holds no licence code and always refuses:
 * no install key or serial number is valid, nothing decodes, no key, token, serial number or QR
 * code is made and no product information loads. Java sees false for every boolean and null for
 * every string, the answers it already takes as a refusal.
 */
#include <stddef.h>

int IsValidInstallKey(const char *ret, const char *virtualSerialNumber)
{
	return 0;
}

const char *GetSerialNumberByInstallKey(const char *ret)
{
	return NULL;
}

const char *DecodeTextStream(const char *virtualSerialNumber, const char *installKey)
{
	return NULL;
}

int IsValidSN(const char *SerialNumber, const char *InstallKey)
{
	return 0;
}

const char *GenerateInstallKey(const char *ActivatorName)
{
	return NULL;
}

const char *GenerateInstallKeyOld(const char *ActivatorName)
{
	return NULL;
}

const char *GenerateTokenCode(void)
{
	return NULL;
}

void RemoveBackupSystemCode(void)
{
}

int LoadProductInfo(const char *productInfoPath)
{
	return 0;
}

int LoadProductInfoStream(const unsigned char *sourceEifBytes, int fileSize)
{
	return 0;
}

const char *GetProductInfo(void)
{
	return NULL;
}

int GenerateQRCode(const char *ephemeralId, const char *filePath)
{
	return 0;
}
