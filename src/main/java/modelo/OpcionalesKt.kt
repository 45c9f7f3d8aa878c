package modelo
